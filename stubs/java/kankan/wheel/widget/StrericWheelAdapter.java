/*
 * Stands in for the customised android-wheel library's kankan.wheel.widget.StrericWheelAdapter
 * (an adapter over a String array): a small replacement written for this project, with only
 * the members the app calls.
 */
package kankan.wheel.widget;

public class StrericWheelAdapter implements WheelAdapter {

	private final String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items == null ? new String[0] : items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item == null ? 0 : item.length());
		}
		return max;
	}
}
