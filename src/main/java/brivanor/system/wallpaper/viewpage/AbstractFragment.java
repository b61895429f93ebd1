/*
 * Base for pager page fragments. onCreateView inflates the layout id a subclass supplies, and
 * onViewCreated runs the subclass hook before it sets the rendered flag, so isRendered turns true
 * only after that setup has returned. Views bound with bindClickEventListener send their clicks to
 * this fragment's onClick. The event bus helpers register or unregister this fragment only when
 * needed.
 */
package brivanor.system.wallpaper.viewpage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

/**
 * Page fragment that inflates {@link #getContentViewId()}, then calls {@link #onFragmentCreated()}
 * once the view exists; the host activity forwards resume/pause through onFragmentResume/Pause.
 */
public abstract class AbstractFragment extends Fragment implements View.OnClickListener {
    /**
     * Set once the view is created and never cleared, so it stays true after the view is
     * destroyed.
     */
    private boolean rendered;

    public abstract int getContentViewId();

    protected void onFragmentCreated() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentCreated();
        rendered = true;
    }

    public boolean isRendered() {
        return rendered;
    }

    public View findLocalViewById(int id) {
        // getView() is null before onCreateView and after the view is destroyed, so this and
        // bindClickEventListener must run only while the view exists.
        return getView().findViewById(id);
    }

    public AbstractFragment bind(Activity activity) {
        return this;
    }

    public void bindClickEventListener(int id) {
        findLocalViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    public void registerEventBus() {
        // The isRegistered checks make both calls safe to repeat; EventBus throws if the same
        // object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
