/*
 * Contract for a screen that has a title, header icons, an optional back button, and a list of
 * components added to it.
 */
package com.session.core.ui.shell.nav;

import com.session.core.components.IComponentScreen;
import com.session.core.ui.shell.DataShellIcon;

import java.util.ArrayList;
import java.util.List;

public interface IScreen {

	boolean hasBackButton();

	void addComponent(IComponentScreen component);

	List<IComponentScreen> getComponents();

	ArrayList<DataShellIcon> getIcons();

	CharSequence getTitle();
}
