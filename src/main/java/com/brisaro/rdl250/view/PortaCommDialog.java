/*
 * Lets the user pick a communication port from those the delegate reports, then asks the delegate
 * to open it and send START. The constructor builds the widgets, stores the delegate and centers
 * the dialog over its owner. Only then does it fill the combo box, because filling calls the
 * delegate's init. The ports vector and the combo box hold the same ports in the same order, so
 * the selected combo index is used directly as an index into the vector when OK is pressed. OK and
 * Cancel both dispose the dialog, while Escape only hides it.
 */
package com.brisaro.rdl250.view;

import com.brisaro.rdl250.delegate.RDL250Delegate;

import gnu.io.CommPortIdentifier;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;

public class PortaCommDialog extends JDialog{

	/**
	 * Static, so each new dialog overwrites the delegate seen by every instance; it must be set
	 * before loadPorts runs.
	 */
	private static RDL250Delegate delegate = null;
	/**
	 * Holds the CommPortIdentifier objects returned by the delegate's init, kept so a selected
	 * combo index can be mapped back to its port.
	 */
	private Vector ports = null;
	
	private JButton cancelButton;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JButton okButton;
	private JPanel jPanel1;
	private JComboBox  portComboBox;
	private JPanel ButtonsPanel;
	
	
	public PortaCommDialog(Frame frame, boolean modal, RDL250Delegate delegate) {
		super(frame, modal);
		initComponents();
		// Must come before loadPorts below, which calls the delegate and would otherwise find it
		// unset.
		this.delegate = delegate;

		// pack() at the end of initComponents() has already sized the dialog, so centering uses
		// the final size.
		setLocationRelativeTo(frame);

		loadPorts();
	}

	/**
	 * Cria o painel root da dialog.
	 */
	@Override
	protected JRootPane createRootPane() {

		// JDialog creates its root pane while being constructed, so this runs before the
		// constructor body and before initComponents.
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Escape hides rather than disposes, so no port is opened and no START is sent;
				// for a modal dialog the caller's show call returns at this point.
				setVisible(false);
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		JRootPane rootPane = new JRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component currently has focus.
		rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}

	/**
	 * Adds each port's name in vector order, so combo entry i names ports element i; an empty
	 * vector leaves the combo empty with selected index -1.
	 */
	private void loadPorts(){
		ports = delegate.init();
		CommPortIdentifier port;
		for(int i = 0; i < ports.size(); i++ ){
			port = (CommPortIdentifier)ports.get(i);
			getPortComboBox().addItem(port.getName());
		}
	}

	private void initComponents() {

		ButtonsPanel = new JPanel();
		cancelButton = new JButton();
		okButton = new JButton();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		portComboBox = new JComboBox();
		jLabel3 = new JLabel();

		// Closing through the window frame disposes the dialog, the same as Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Comunicação");
		setResizable(false);

		cancelButton.setIcon(new ImageIcon(getClass().getResource("/com/brisaro/rdl250/images/button_cancel.png")));
		cancelButton.setText("Cancelar");
		cancelButton.setMaximumSize(new Dimension(98, 25));
		cancelButton.setMinimumSize(new Dimension(98, 25));
		cancelButton.setPreferredSize(new Dimension(98, 25));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		okButton.setIcon(new ImageIcon(getClass().getResource("/com/brisaro/rdl250/images/button_ok_1.png")));
		okButton.setText("OK");
		okButton.setMaximumSize(new Dimension(98, 25));
		okButton.setMinimumSize(new Dimension(98, 25));
		okButton.setPreferredSize(new Dimension(98, 25));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// START is sent only when a port is selected (index -1 when the list is empty)
				// and it opened. Otherwise an error box is shown instead.
				int porta = getPortComboBox().getSelectedIndex();
				// The index is valid for ports because loadPorts added names in the same order;
				// START is sent only when openPort returns true.
				if(porta >= 0 && delegate.openPort((CommPortIdentifier)ports.get(porta)))
					delegate.sendCommand(RDL250Delegate.START, null);
				else{
					JOptionPane.showMessageDialog(null, "<html><b>Erro ao abrir porta de comunicação!</b></html>",
							"Comunicação", JOptionPane.ERROR_MESSAGE, new ImageIcon(getClass().getResource("/com/brisaro/rdl250/images/Error_64x64.png")));
				}
				// Runs after both success and failure, so pressing OK always closes the dialog.
				dispose();				
			}
		});

		GroupLayout ButtonsPanelLayout = new GroupLayout(ButtonsPanel);
		ButtonsPanel.setLayout(ButtonsPanelLayout);
		// Keeps the buttons toward the right, with a stretchable leading gap of at least 92 pixels
		// and a fixed 82-pixel trailing gap.
		ButtonsPanelLayout.setHorizontalGroup(
				ButtonsPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, ButtonsPanelLayout.createSequentialGroup()
						.addContainerGap(92, Short.MAX_VALUE)
						.addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(82, 82, 82))
		);
		ButtonsPanelLayout.setVerticalGroup(
				ButtonsPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(ButtonsPanelLayout.createSequentialGroup()
						.addGroup(ButtonsPanelLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(13, Short.MAX_VALUE))
		);

		jLabel1.setIcon(new ImageIcon(getClass().getResource("/com/brisaro/rdl250/images/usb.png")));

		jLabel2.setFont(new Font("Arial", Font.BOLD, 14));
		jLabel2.setText("Selecione a porta de comunicação");

		jLabel3.setFont(new Font("Arial", Font.PLAIN, 12));
		jLabel3.setText("Porta:");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// The combo box is fixed at 91 pixels wide; the 60-pixel gap indents the "Porta:" row
		// further than the 18-pixel indent of the heading.
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel1)
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
								.addGroup(jPanel1Layout.createSequentialGroup()
										.addGap(60, 60, 60)
										.addComponent(jLabel3)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(portComboBox, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
										.addGroup(jPanel1Layout.createSequentialGroup()
												.addGap(18, 18, 18)
												.addComponent(jLabel2)))
												.addContainerGap(43, Short.MAX_VALUE))
		);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addGap(22, 22, 22)
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
								.addGroup(jPanel1Layout.createSequentialGroup()
										.addComponent(jLabel2)
										.addGap(31, 31, 31)
										.addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
												.addComponent(jLabel3)
												.addComponent(portComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
												.addContainerGap(31, Short.MAX_VALUE))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addComponent(ButtonsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// The port panel keeps its preferred height and the buttons panel below it takes any extra
		// vertical space.
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(ButtonsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Sizes the dialog from the layouts above; the constructor centers it only after this has
		// run.
		this.pack();
	}

	/**
	 * initComponents already creates the combo, so normally the existing one is returned
	 * unchanged; the 100x20 preferred size is applied only when the field is still null.
	 */
	private JComboBox getPortComboBox(){
		if(portComboBox == null){
			portComboBox = new JComboBox();
			portComboBox.setPreferredSize(new Dimension(100, 20));
		}
		return portComboBox;
	}
}
