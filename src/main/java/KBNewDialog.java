/*
 * A modal dialog that gathers a choice between starting a new puzzle and changing the current one,
 * plus a row count, column count and maximum character count. The caller can preset the choice
 * with setType and the numbers with setSizeMax before showing it. On OK the dialog hides itself
 * and passes the three numbers to the parent frame's newPuzzle or changePuzzle, depending on the
 * selected radio button. Cancel only hides it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 新規作成・変更確認時のダイアログを作成する。
 */
public class KBNewDialog extends JDialog implements ActionListener {

	// 種類．
	static final int TYPE_NEW    = 0;	// 0：新規．
	static final int TYPE_CHANGE = 1;	// 1：変更．

	KBFrame				frame;                       //親のフレーム。
	JRadioButton		radioNew = new JRadioButton("新規");
	JRadioButton		radioChange = new JRadioButton("変更");
	/**
	 * Arguments are start, minimum, maximum and step: rows start at 8 within 1 to 20, while
	 * columns and maximum character count start at 4 within 2 to 10.
	 */
	SpinnerNumberModel	spinnerVer = new SpinnerNumberModel(8, 1, 20, 1);
	SpinnerNumberModel	spinnerHor = new SpinnerNumberModel(4, 2, 10, 1);
	SpinnerNumberModel	spinnerCharMax = new SpinnerNumberModel(4, 2, 10, 1);
	JButton				buttonOk = new JButton("了解");
	JButton				buttonCancel = new JButton("取消");


	/**
	 * 新規作成・変更確認時のダイアログを作成する。
	 * @param frm 親フレーム。
	 */
	public KBNewDialog(KBFrame frm) {
		// The true flag makes the dialog modal, so showing it blocks the caller until OK or Cancel
		// hides it again.
		super(frm, "新規作成・変更", true);
		frame = frm;

		// 新規・変更のRadioボタン。
		JPanel panelType = new JPanel();
		panelType.add(radioNew);
		panelType.add(radioChange);

		// サイズの入力。
		JPanel panelSize = new JPanel();
		panelSize.add(new JLabel("タテ："));
		panelSize.add(new JSpinner(spinnerVer));
		panelSize.add(new JLabel(" X ヨコ："));
		panelSize.add(new JSpinner(spinnerHor));

		// 最大文字数の入力。
		JPanel panelMax = new JPanel();
		panelMax.add(new JLabel("最大文字数："));
		panelMax.add(new JSpinner(spinnerCharMax));

		// サイズＸ最大文字数の全体。
		JPanel panelSizeMax = new JPanel();
		panelSizeMax.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"サイズ"));
		panelSizeMax.setLayout(new GridLayout(2, 1));
		panelSizeMax.add(panelSize);
		panelSizeMax.add(panelMax);

		// 了解・取消ボタン。
		JPanel panelBtn = new JPanel();
		panelBtn.add(buttonOk);
		panelBtn.add(buttonCancel);

		// ダイアログの配置。
		Container cp = getContentPane();
			cp.add(panelType, BorderLayout.NORTH);
			cp.add(panelSizeMax, BorderLayout.CENTER);
			cp.add(panelBtn, BorderLayout.SOUTH);
		// pack sizes the window from the panels added above, and setLocationRelativeTo(null) then
		// centres it on the screen.
		pack();
		setLocationRelativeTo(null);

		// RadioGroup追加。
		ButtonGroup radioGroup = new ButtonGroup();
		// The group keeps the two buttons exclusive, so exactly one of new or change is selected,
		// and new is the default.
		radioGroup.add(radioNew);
		radioGroup.add(radioChange);
		radioNew.setSelected(true);

		// リスナー追加。
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
	}


	/**
	 * ボタンを押した時の処理。
	 * @param e イベントオブジェクト。
	 */
	public void actionPerformed(ActionEvent e) {
		// The source is compared by identity with the two buttons, the only components this
		// listener is registered on.
		Object object = e.getSource();

			// 了解。
		if (object == buttonOk) {
			//パネルの非表示(OKボタン)。
			setVisible(false);

			// 入力された値。
			int ht = spinnerVer.getNumber().intValue();
			int wd = spinnerHor.getNumber().intValue();
			int chMx = spinnerCharMax.getNumber().intValue();

			// 新規作成ならば，そのように．
			if (radioNew.isSelected()) {     
				frame.newPuzzle(ht, wd, chMx);    //新規作成。
			} else {
				frame.changePuzzle(ht, wd, chMx); //サイズ変更。
			}

		//パネルの非表示(キャンセルボタン)。
		} else if (object == buttonCancel) {
			setVisible(false);
		}
	}


	/**
	 * ダイアログの種類を設定する。
	 * @param type 種類．
	 */
	public void setType(int type){
		// A type other than TYPE_NEW or TYPE_CHANGE matches no case and leaves the current
		// selection unchanged.
		switch (type){
		case TYPE_NEW: radioNew.setSelected(true);break;
		case TYPE_CHANGE: radioChange.setSelected(true);break;
		}
	}


	/**
	 * ダイアログのサイズをセットする。
	 * @param ver サイズのタテ方向数。
	 * @param hor サイズのヨコ方向数。
	 * @param max 最大文字数。
	 */
	public void setSizeMax(int ver, int hor, int max){
		spinnerVer.setValue(ver);
		spinnerHor.setValue(hor);
		spinnerCharMax.setValue(max);
	}
}
