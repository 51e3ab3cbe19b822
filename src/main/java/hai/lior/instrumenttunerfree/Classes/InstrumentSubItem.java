package hai.lior.instrumenttunerfree.Classes;

public class InstrumentSubItem {
    /*
     * The sub item of the menu parent
     */

    // String array of the current item tuning of the current item
    public String[] _strings;
    // Title (String of the item)
    public String _title, _full_title;
    // The group (submenu) name and the color
    public String _group, _color;
    // The index will be used to find the tuner for instrument
    public int _index;

    /**
     * strings must not be null, since its length is read below. Example: "Standard" with
     * {"E","A","D"} gives "Standard\n(E,A,D)". An empty array gives "Standard\n()".
     */
    public InstrumentSubItem(String title, String[] strings, String group,
                             String color, int index) {
        // Set item :
        _title = title;

        // Set strings
        _strings = strings;

        // Set group
        _group = group;

        // color
        _color = color;

        _index = index;

        // Set full title (Menu)
        _full_title = _title + "\n(";

        // Add each note :
        for (int a = 0; a < _strings.length; a++) {

            // Add a string :
            _full_title += _strings[a];

            // Add delimiter ?
            if (a != (_strings.length - 1))
                _full_title += ",";

        }

        // Close parenthesis
        _full_title += ")";
    }

}
