/*
 * Builds one Swing window that shows two checkbox combo boxes over four colour names, a list of
 * fruits and vegetables with a group set for each item, and three tables over the same five
 * people. Every table gets its own model from people(), and each table header is replaced once its
 * table has a column model.
 */
import com.jidesoft.combobox.CheckBoxListComboBox;
import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.GroupTableHeader;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.list.DefaultGroupableListModel;
import com.jidesoft.list.GroupList;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import java.awt.*;

/**
 * Opens one frame with the library's controls on small made-up data.
 */
public class Example {
    /**
     * Five rows of name, city, country and age, in the column order of COLUMNS; only the age at
     * index 3 is an Integer.
     */
    private static final Object[][] ROWS = {
            {"Anna", "Oslo", "Norway", 34},
            {"Ben", "Lyon", "France", 28},
            {"Carla", "Bergen", "Norway", 41},
            {"Dario", "Paris", "France", 28},
            {"Eva", "Graz", "Austria", 52},
    };
    private static final Object[] COLUMNS = {"Name", "City", "Country", "Age"};

    public static void main(String[] args) {
        // Swing components should be built on the event dispatch thread, so show runs there later
        // instead of on the main thread.
        SwingUtilities.invokeLater(Example::show);
    }

    /**
     * Each call returns a new model, so no two tables share rows or listeners; column 3 reports
     * Integer and every other column reports String, so tables can treat ages as numbers rather
     * than text.
     */
    private static DefaultTableModel people() {
        return new DefaultTableModel(ROWS, COLUMNS) {
            @Override
            public Class<?> getColumnClass(int column) {
                return column == 3 ? Integer.class : String.class;
            }
        };
    }

    private static void show() {
        String[] colors = {"Red", "Green", "Blue", "Yellow"};
        JPanel combos = new JPanel(new GridLayout(1, 2, 8, 8));
        combos.add(new CheckBoxListComboBox(colors));
        combos.add(new CheckBoxListExComboBox(colors, String.class));

        DefaultGroupableListModel fruits = new DefaultGroupableListModel();
        String[][] items = {{"Apple", "Fruit"}, {"Pear", "Fruit"}, {"Carrot", "Vegetable"}, {"Leek", "Vegetable"}};
        for (String[] item : items) {
            fruits.addElement(item[0]);
            // The item just added sits at index getSize() - 1, so "Carrot" at index 2 gets the
            // group "Vegetable".
            fruits.setGroupAt(fruits.getSize() - 1, item[1]);
        }
        GroupList groupList = new GroupList(fruits);

        // sortable table with an auto-filter header
        SortableTable sortable = new SortableTable(new FilterableTableModel(people()));
        sortable.setTableHeader(new AutoFilterTableHeader(sortable.getColumnModel()));

        // group header: the table is grouped by country
        DefaultGroupTableModel grouped = new DefaultGroupTableModel(new FilterableTableModel(people()));
        // Column 2 is "Country".
        grouped.addGroupColumn(2);
        JTable groupTable = new JTable(grouped);
        groupTable.setTableHeader(new GroupTableHeader(groupTable.getColumnModel()));

        // nested header: "Place" spans city and country, "Details" spans "Place" and age
        JTable nestedTable = new JTable(people());
        TableColumnModel columns = nestedTable.getColumnModel();
        NestedTableHeader nestedHeader = new NestedTableHeader(columns);
        TableColumnGroup place = new TableColumnGroup("Place");
        // Indices 1 and 2 are "City" and "Country" in COLUMNS.
        place.add(columns.getColumn(1));
        place.add(columns.getColumn(2));
        TableColumnGroup details = new TableColumnGroup("{Details:b}");
        // A group can hold another group, so details holds place first and then the age column at
        // index 3.
        details.add(place);
        details.add(columns.getColumn(3));
        // Only the outer group is registered with the header; place comes in through details.
        nestedHeader.addColumnGroup(details);
        nestedTable.setTableHeader(nestedHeader);

        // Three rows in one column with 8-pixel gaps, one for each table.
        JPanel tables = new JPanel(new GridLayout(3, 1, 8, 8));
        tables.add(new JScrollPane(sortable));
        tables.add(new JScrollPane(groupTable));
        tables.add(new JScrollPane(nestedTable));

        JFrame frame = new JFrame("Components");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(combos, BorderLayout.NORTH);
        frame.add(new JScrollPane(groupList), BorderLayout.WEST);
        frame.add(tables, BorderLayout.CENTER);
        frame.setSize(900, 700);
        // A null argument centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
