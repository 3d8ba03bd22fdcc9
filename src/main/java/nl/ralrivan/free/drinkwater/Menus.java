/*
 * Adds options menu items by id and runs the action tied to an id, for the activities that call
 * it.
 */
package nl.ralrivan.free.drinkwater;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

public class Menus {
	/**
	 * Used both as menu item ids and as the switch cases below.
	 */
	public static final int MENU_ADD_DRINK = 80;
	public static final int MENU_CLEAR_DRINKS = 81;

	public static void addMenuItem(Context context, Menu menu, int item) {
		// Ids other than the two constants add nothing.
		switch (item) {

		case Menus.MENU_ADD_DRINK:
			menu.add(0, Menus.MENU_ADD_DRINK, 0,
					context.getResources().getString(R.string.Add))
					.setIcon(android.R.drawable.ic_menu_add);
			break;

		case Menus.MENU_CLEAR_DRINKS:
			menu.add(0, Menus.MENU_CLEAR_DRINKS, 0,
					context.getResources().getString(R.string.DeleteAll))
					.setIcon(android.R.drawable.ic_menu_delete);
			break;
		}
	}

	public static boolean startDefaultAction(Context context, int item) {
		// Always returns false, whatever the inner call returns.
		Menus.startDefaultAction(context, item, false);
		return false;
	}

	public static boolean startDefaultAction(final Context context, int item,
			boolean isWithResult) {
		boolean oneTimeAction = true;

		switch (item) {

		case Menus.MENU_ADD_DRINK:
			// No id extra is passed, so EditDrinkEntry creates a new entry.
			Intent startActivity = new Intent(context, EditDrinkEntry.class);
			context.startActivity(startActivity);
			break;

		case Menus.MENU_CLEAR_DRINKS:
			// Handled, but does nothing.
			break;

		default:
			// Unknown ids are reported as not handled.
			oneTimeAction = false;
		}

		return oneTimeAction;
	}
}
