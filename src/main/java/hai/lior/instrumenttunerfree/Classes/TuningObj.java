package hai.lior.instrumenttunerfree.Classes;

// Class: TuningObj
// Represents one tuning of the menu item
public class TuningObj {
	public String[] strings; // Strings
	public String name;
	public int index;

	// Init ()
	public TuningObj(int index, String name, String[] strings) {
		// Cache strings array
		this.strings = strings;

		// Cache tuning name
		this.name = name;

		// Cache current index
		this.index = index;
	}

	// Get display string
	public String getDisplayString() {
		// Name + separator
		String str = this.name + ": ";

		// Loop over all strings :
		for (int s = 0; s < strings.length; s++) {
			// concat string
			str += strings[s];

			// If not last string , comma
			if (s != (strings.length - 1))
				str += ",";
		}

		// return string :
		return str;
	}
}
