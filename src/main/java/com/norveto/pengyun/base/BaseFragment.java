package com.norveto.pengyun.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base for the app's fragments. Subclasses inflate their view in onCreateView and run the hooks
 * from there: getParams, init(view), setContent, setListener.
 */
public abstract class BaseFragment extends Fragment {

	protected abstract void getParams();

	protected abstract void init(View view);

	protected abstract void setContent();

	protected abstract void setListener();
}
