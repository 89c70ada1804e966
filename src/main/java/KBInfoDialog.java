/*
 * Shows a modal dialog holding a read-only KBInfoPanel for author and comment, with an OK button
 * that hides it. setInfoData fills the panel before the dialog is shown. KBFrame creates one
 * instance and shows it repeatedly, so the same contents remain between showings.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class KBInfoDialog extends JDialog implements ActionListener {
	
	/*** Componentの宣言 ***/
		/*** Panel ***/
		KBInfoPanel infoPanel = new KBInfoPanel(false);
		
		/*** Button ***/
		JButton buttonOk = new JButton("OK");
	
	/*** コンストラクタ ***/
	public KBInfoDialog(KBFrame frm) {
		// Modal, so setVisible(true) blocks the caller until OK hides the dialog.
		super(frm, "情報", true);

		/*** Panelの宣言 ***/
		JPanel buttonPanel = new JPanel();
		 
		/*** Panelの設定 ***/
		buttonPanel.add(buttonOk);
		
		/*** contentPaneの設定 ***/
		Container cp = getContentPane();
		cp.add(infoPanel, BorderLayout.CENTER);
		cp.add(buttonPanel, BorderLayout.SOUTH);
		
		/*** ダイアログの表示位置設定 ***/
		pack();
		// pack comes first so centering uses the packed size; a null argument centers the dialog
		// on the screen.
		setLocationRelativeTo(null);

		/*** Listenerの登録 ***/
		buttonOk.addActionListener(this);
	}
	
	/*** infoの設定 ***/
	public void setInfoData(String aut, String com) {
		// NO_STR marks an absent value and is shown as "-". Neither argument may be null.
		if(!aut.equals(KBOutPlayerDialog.NO_STR)) {
			infoPanel.setAuther(aut);
		} else infoPanel.setAuther("-");
		if(!com.equals(KBOutPlayerDialog.NO_STR)) {
			infoPanel.setComment(com);
		} else infoPanel.setComment("-");
	}
	
	/*** ActionEvent ***/
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		
		// OK is the only registered source, and it hides the dialog rather than disposing of it,
		// so it can be shown again.
		if(object == buttonOk) {
			setVisible(false);
		}
	}

}
