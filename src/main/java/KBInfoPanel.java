/*
 * Lays out an author text field above a scrolling comment area. The constructor flag makes both
 * either editable or read-only. The setters and getters pass text directly to and from the two
 * components.
 */
import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class KBInfoPanel extends JPanel {
	
	/*** Compontの宣言 ***/
		/*** Field ***/
		JTextField fieldEditor = new JTextField(18);
		
		/*** Area ***/
		JTextArea areaComment = new JTextArea(10, 15);
	
	public KBInfoPanel(boolean activateF) {
	
		// KBInfoDialog passes false, giving a view in which text can be read and selected but not
		// edited.
		fieldEditor.setEditable(activateF);
		areaComment.setEditable(activateF);

		/*** PanelのComponent追加 ***/
		JPanel panelAuther = new JPanel();
		panelAuther.add(new JLabel("作者："));
		panelAuther.add(fieldEditor);
		
		JPanel panelComment = new JPanel();
		panelComment.setLayout(new BorderLayout());
		panelComment.add(new JLabel("コメント："), BorderLayout.NORTH);
		// The comment area sits in a scroll pane in CENTER, so it takes the remaining space and
		// long comments scroll.
		panelComment.add(new JScrollPane(areaComment), BorderLayout.CENTER);
		
		/*** PanelにPanel追加 ***/
		setLayout(new BorderLayout());
		add(panelAuther, BorderLayout.NORTH);
		add(panelComment, BorderLayout.CENTER);
	}
	
	public void setAuther(String aut) {
		fieldEditor.setText(aut);
	}
	
	public String getAuther() {
		return fieldEditor.getText();
	}
	
	public void setComment(String com) {
		areaComment.setText(com);
	}
	
	public String getComment() {
		return areaComment.getText();
	}
}
