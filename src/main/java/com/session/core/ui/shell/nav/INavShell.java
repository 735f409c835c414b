/*
 * Contract for a navigation shell. It keeps a stack of content views, takes URLs through run() and
 * an optional interceptor, and handles going back. addContent puts a view on the stack, while
 * resetContent replaces it.
 */
package com.session.core.ui.shell.nav;

import android.content.Context;
import android.view.View;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public interface INavShell {
	

	ArrayList<View> getStack();

	void setUrlInterceptor(Function1<String, Boolean> function);

	Function1<String, Boolean> getUrlInterceptor();

	int getStackSize();

	void addContent(View content);
	void resetContent(View content);

	View getCurrentView();

	/**
	 * The flag says whether going back may also close the hosting activity.
	 */
	void requestBack(boolean closeActivity);

	void run(String url);

	INavShellRootManager getNavRootManager();

	Context getContext();
}
