/*
 * Shows a screen whose button sets the transparent-screen live wallpaper, which needs the camera
 * permission. When the permission is not denied, a tap opens the system live wallpaper chooser set
 * to TransparentScreenWallpaperService; otherwise it requests the permission on API 23 and up, and
 * a grant opens the chooser. A RESULT_OK from the chooser opens the RST screen, posts a ThemeEvent
 * and finishes.
 */
package raltara.background.wallpaper.hd.wallpaper4k.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.Toast;

import raltara.background.wallpaper.hd.wallpaper4k.service.TransparentScreenWallpaperService;
import raltara.background4k.wallpaper.hd.wallpaper.R;

import brivanor.system.theme.ThemeConstants;
import brivanor.system.theme.ThemeEvent;
import brivanor.system.wallpaper.util.AppUtils;
import brivanor.system.wallpaper.ui.AbstractActivity;

import de.greenrobot.event.EventBus;

public class TransparentPhoneActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        // Despite its name, this method only styles the status bar and wires the button; nothing
        // is requested before a tap.
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        AppUtils.setStatusBar(getWindow(), findViewById(R.id.rj));
        findViewById(R.id.tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than denied counts as granted here, and the chooser opens at
                // once, with no request.
                if (PermissionChecker.checkSelfPermission(TransparentPhoneActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
                    startLiveWallpaper();
                    return;
                }
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                // Below API 23 a denied tap does nothing, and any throwable from the request is
                // swallowed.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // onRequestPermissionsResult matches on this same request code.
                        requestPermissions(PERMISSIONS, 16974613);
                    } catch(Throwable ignored) {}
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ThemeConstants.REQUEST_CODE && resultCode == RESULT_OK) {
            // The result screen is started with RESULT_PARAM 101, then a ThemeEvent is posted and
            // this screen closes.
            Intent intent = new Intent(this, AppUtils.getActivityClazz("RST"));
            intent.putExtra("RESULT_PARAM", 101);
            startActivity(intent);
            EventBus.getDefault().post(new ThemeEvent());
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code or first permission, or a denial, falls through to the toast.
        if (requestCode == 16974613 && permissions != null && permissions.length >0 && Manifest.permission.CAMERA.equals(permissions[0])
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLiveWallpaper();
            return;
        }

        Toast.makeText(this, R.string.at, Toast.LENGTH_SHORT).show();


    }

    private void startLiveWallpaper() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, TransparentScreenWallpaperService.class));
        // The chooser's answer comes back to onActivityResult under ThemeConstants.REQUEST_CODE.
        startActivityForResult(intent, ThemeConstants.REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then the user is sent back to the main activity.
        super.onBackPressed();

        AppUtils.backToMainActivity(this);
    }
}
