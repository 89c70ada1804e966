/*
 * A modal dialog that asks for the cell size in pixels and, on OK, passes it to the frame's
 * changeSquareSize; Cancel only hides it. The spinner keeps its value while the dialog is hidden,
 * so setValue is how a caller shows the current size before opening it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 表示サイズ（マスの大きさ）のダイアログを作成する。
 */
public class KBSizeDialog extends JDialog implements ActionListener {

	KBFrame				frame;                       //親のフレーム。
	/**
	 * Cell size in pixels, 8 to 96.
	 */
	SpinnerNumberModel	spinnerSize = new SpinnerNumberModel(24, 8, 96, 1);
	JButton				buttonOk = new JButton("了解");
	JButton				buttonCancel = new JButton("取消");


	/**
	 * 表示サイズのダイアログを作成する。
	 * @param frm 親フレーム。
	 */
	public KBSizeDialog(KBFrame frm) {
		// Modal, so setVisible(true) blocks its caller until a button hides the dialog.
		super(frm, "表示サイズ", true);
		frame = frm;

		// サイズの入力。
		JPanel panelSize = new JPanel();
		panelSize.add(new JLabel("マスの大きさ："));
		panelSize.add(new JSpinner(spinnerSize));
		panelSize.add(new JLabel("ピクセル"));

		// 了解・取消ボタン。
		JPanel panelBtn = new JPanel();
		panelBtn.add(buttonOk);
		panelBtn.add(buttonCancel);

		// ダイアログの配置。
		Container cp = getContentPane();
			cp.add(panelSize, BorderLayout.CENTER);
			cp.add(panelBtn, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);

		// リスナー追加。
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
	}


	/**
	 * ボタンを押した時の処理。
	 * @param e イベントオブジェクト。
	 */
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

			// 了解。
		if (object == buttonOk) {
			setVisible(false);
			// The dialog is hidden before the size is applied; the spinner model allows only 8
			// through 96.
			frame.changeSquareSize(spinnerSize.getNumber().intValue());

		//パネルの非表示(キャンセルボタン)。
		} else if (object == buttonCancel) {
			// Cancel leaves the spinner as it is, so a later OK applies whatever the spinner
			// shows.
			setVisible(false);
		}
	}


	/**
	 * 表示サイズをセットする。
	 * @param size マスの大きさ（ピクセル）。
	 */
	public void setValue(int size){
		spinnerSize.setValue(size);
	}
}
