package com.brisaro.rdl250.util;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Classe que estiliza a JTABLE, principalmente colocando as colunas à esquerda
 * evitando que cada coluna tenha alinhamento diferente.
 */
public class TableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Set on every call because the same renderer instance draws every cell. The alignment
        // must be set before super builds the component.
        setHorizontalAlignment(JLabel.LEFT); // alinha à esquerda

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
