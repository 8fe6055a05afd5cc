/*
 * Stands in for the android-wheel library's kankan.wheel.widget.WheelAdapter: a small
 * replacement written for this project, with only the members the app's wheel uses.
 */
package kankan.wheel.widget;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
