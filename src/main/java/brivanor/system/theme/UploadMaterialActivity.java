/*
 * Lets the user submit wallpaper material by mail: the submit button opens a mail composer
 * addressed by a mailto URI, with a fixed subject and instructions in the body, and the return
 * button closes the screen.
 */
package brivanor.system.theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import brivanor.system.wallpaper.ui.AbstractActivity;
import brivanor.system.wallpaper.util.AppUtils;

public class UploadMaterialActivity extends AbstractActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R2.layout.activity_upload_material);
		initViews();
	}

	private void initViews() {
		AppUtils.setStatusBar(getWindow(), findViewById(R2.id.status_bar));
		findViewById(R2.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMaterialEmail();
			}
		});
		findViewById(R2.id.layout_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void sendMaterialEmail() {
		// ACTION_SENDTO with a mailto URI is answered only by mail apps; if none is installed,
		// startActivity throws and the catch only logs it.
		try{
			Intent intent=new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:materials@uploads.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, "upload wallpaper material");
			intent.putExtra(Intent.EXTRA_TEXT, "please post the material in the email attachment,and send the email to review@uploads.example,we will review your material and publish it on the app");
			startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
