/*
 * Builds the main window for a kanji blank puzzle and routes every menu action to a KBPanel inside
 * a scroll pane, to the KBFileIO helper and to several dialogs. The editF flag fixed at
 * construction picks the mode. Editor mode, which main starts, offers file handling, mode
 * switching, cleanup and export. Player mode reads its settings and question data through
 * outPlayerDialog, restores an auto-saved solution and writes that solution back on exit. Window
 * closing and the exit item both go through checkExit, which in editor mode first offers to save
 * unsaved changes.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class KBFrame extends JFrame implements ActionListener, WindowListener {
	/**
	 * Suffix appended by setTitleString to either the file name or the player title.
	 */
	private static final String TITLE_STRING = " - KanjiBlankPlayer";
	
	/**
	 * True for editor mode, false for player mode; it decides which menu items exist, how the
	 * title is built and what happens on exit.
	 */
	boolean editF;
	
	KBPanel puzzleField;
	KBFileIO fileIO;
	KBNewDialog newDialog;
	KBSizeDialog sizeDialog;
	KBOutPlayerDialog outPlayerDialog;
	KBInfoDialog infoDialog;
	
	public static void main(String[] args) {
		KBFrame frame = new KBFrame(true);
		// With DO_NOTHING_ON_CLOSE, closing the window does nothing by itself, so windowClosing
		// can call checkExit to cancel or save before the program ends.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
	}

	/**
	 * Every item below is created, given a mnemonic and registered with this listener, but the
	 * constructor adds to the menus only those that suit the current mode.
	 */
	JMenuBar mainMenu = new JMenuBar();
	JMenu menuFile = new JMenu("ファイル(F)");
		JMenuItem menuItemNew = new JMenuItem("新規(N)...");
		JMenuItem menuItemChange = new JMenuItem("変更(C)...");
		JMenuItem menuItemOpen = new JMenuItem("開く(O)");
		JMenuItem menuItemSave = new JMenuItem("上書き保存(S)");
		JMenuItem menuItemSaveAs = new JMenuItem("名前を付けて保存(R)...");
		JMenuItem menuItemGraphicOut = new JMenuItem("画像保存(G)...");
		JMenuItem menuItemPrint = new JMenuItem("印刷(P)...");
		JMenuItem menuItemExit = new JMenuItem("終了(X)");
	JMenu menuEdit = new JMenu("編集(E)");
		JRadioButtonMenuItem menuItemAnswer = new JRadioButtonMenuItem("解答モード(A)");
		JRadioButtonMenuItem menuItemEdit = new JRadioButtonMenuItem("問題入力モード(E)");
		JMenuItem menuItemClear = new JMenuItem("解答消去(C)");
		JMenuItem menuItemOverlapChar = new JMenuItem("重複文字整理(R)");
		JMenuItem menuItemSort = new JMenuItem("熟語並び替え(S)");
		JMenuItem menuItemErrorDetect = new JMenuItem("エラー検出(D)");
		JMenuItem menuItemErrorRemove = new JMenuItem("エラー情報削除(R)");
		JMenuItem menuItemAnswerCheck = new JMenuItem("解答チェック(A)");
	JMenu menuView = new JMenu("表示(V)");
		JMenuItem menuItemSize = new JMenuItem("表示サイズ(S)...");
		JMenuItem menuItemSizeFit = new JMenuItem("フレームサイズ調節(F)");
		JCheckBoxMenuItem menuItemCursor = new JCheckBoxMenuItem("カーソル表示(C)");
		JCheckBoxMenuItem menuItemErrorView = new JCheckBoxMenuItem("誤りを赤で示す(E)");
	JMenu menuIO = new JMenu("入出力(P)");
		JMenuItem menuItemPlayerOut = new JMenuItem("実行ファイル出力(W)...");
	JMenu menuHelp = new JMenu("ヘルプ(H)");
		JMenuItem menuItemInfo = new JMenuItem("情報(I)");
		JMenuItem menuItemAbout = new JMenuItem("KanjiBlankPlayerについて(A)");
	
	public KBFrame(boolean edit) {
		super();
		
		editF = edit;
		
		/*** outPlayerDialog設定 ***/
		outPlayerDialog = new KBOutPlayerDialog(this);
		// Both dialogs exist before the player check because getInfoFromPlayer is handed
		// infoDialog; in player mode a false result shows an error and ends the program before any
		// window setup.
		infoDialog  = new KBInfoDialog(this);
		
		/*** プレイヤ実行の場合の初期設定 ***/
		if(!editF && outPlayerDialog.getInfoFromPlayer(infoDialog) == false) {
			showErrorMessage("終了します");
			System.exit(0);
		}
	
		/*** fram設定 ***/
		setSize(600, 600);
		
		/*** contentPane設定 ***/
		Container cp = getContentPane();
		
			/*** puzzleField設定 ***/
			puzzleField = new KBPanel(this);
			// The panel sits in a scroll pane, and that same pane is later given to
			// puzzleField.setScrollEdge.
			JScrollPane scPanel = new JScrollPane(puzzleField);
			cp.add(scPanel, BorderLayout.CENTER);
			
			/*** モード選択設定 ***/
			ButtonGroup bg = new ButtonGroup();
			// The ButtonGroup keeps answer and edit mode exclusive; selecting answer mode here
			// matches changePuzzleMode(0), so menu and panel start in the same mode.
			bg.add(menuItemAnswer);
			bg.add(menuItemEdit);
			menuItemAnswer.setSelected(true);
			puzzleField.changePuzzleMode(0);
			
			menuItemCursor.setSelected(true);
			menuItemErrorView.setSelected(true);
	
		/*** fileIO設定 ***/
		fileIO = new KBFileIO(this);
		// Must follow the creation of fileIO and puzzleField, since setTitleString reads the file
		// name and the changed state from them.
		setTitleString();
	
		/*** newDialog設定 ***/
		newDialog = new KBNewDialog(this);
		
		/*** sizeDialog設定 ***/
		sizeDialog = new KBSizeDialog(this);
		
		/*** mainMenu設定 ***/
		if(editF) {
			// In player mode the file menu keeps only image output, print and exit.
			menuFile.add(menuItemNew);
			menuFile.add(menuItemChange);
			menuFile.add(menuItemOpen);
			menuFile.addSeparator();
			menuFile.add(menuItemSave);
			menuFile.add(menuItemSaveAs);
			menuFile.addSeparator();
		}
		menuFile.add(menuItemGraphicOut);
		menuFile.add(menuItemPrint);
		menuFile.addSeparator();
		menuFile.add(menuItemExit);
		
		if(editF) {
			menuEdit.add(menuItemAnswer);
			menuEdit.add(menuItemEdit);
			menuEdit.addSeparator();
		}
		menuEdit.add(menuItemClear);
		if(editF) {
			menuEdit.add(menuItemOverlapChar);
			menuEdit.add(menuItemSort);
			menuEdit.addSeparator();
			menuEdit.add(menuItemErrorDetect);
			menuEdit.add(menuItemErrorRemove);
		} else {
			// In player mode the answer-check item is offered only when the player settings set
			// infoOptCheck.
			if(outPlayerDialog.infoOptCheck) {
				menuEdit.addSeparator();
				menuEdit.add(menuItemAnswerCheck);
			}
		}
		
		menuView.add(menuItemSize);
		menuView.add(menuItemSizeFit);
		if(editF) {
			menuView.add(menuItemCursor);
			menuView.add(menuItemErrorView);
		}
		
		menuIO.add(menuItemPlayerOut);
		
		if(!editF) menuHelp.add(menuItemInfo);
		menuHelp.add(menuItemAbout);
		
		mainMenu.add(menuFile);
		mainMenu.add(menuEdit);
		mainMenu.add(menuView);
		// The player-export menu exists only in editor mode, so menuItemPlayerOut cannot fire in
		// player mode.
		if(editF) mainMenu.add(menuIO);
		mainMenu.add(menuHelp);
		setJMenuBar(mainMenu);
			
			menuFile.setMnemonic(KeyEvent.VK_F);
			menuItemNew.setMnemonic(KeyEvent.VK_N);
			menuItemChange.setMnemonic(KeyEvent.VK_C);
			menuItemOpen.setMnemonic(KeyEvent.VK_O);
			menuItemSave.setMnemonic(KeyEvent.VK_S);
			menuItemSaveAs.setMnemonic(KeyEvent.VK_R);
			menuItemGraphicOut.setMnemonic(KeyEvent.VK_G);
			menuItemPrint.setMnemonic(KeyEvent.VK_P);
			menuItemExit.setMnemonic(KeyEvent.VK_X);
			
			menuEdit.setMnemonic(KeyEvent.VK_E);
			menuItemAnswer.setMnemonic(KeyEvent.VK_A);
			menuItemEdit.setMnemonic(KeyEvent.VK_E);
			menuItemClear.setMnemonic(KeyEvent.VK_C);
			menuItemOverlapChar.setMnemonic(KeyEvent.VK_R);
			menuItemSort.setMnemonic(KeyEvent.VK_S);
			menuItemErrorDetect.setMnemonic(KeyEvent.VK_D);
			menuItemErrorRemove.setMnemonic(KeyEvent.VK_R);
			menuItemAnswerCheck.setMnemonic(KeyEvent.VK_A);
			
			menuView.setMnemonic(KeyEvent.VK_V);
			menuItemSize.setMnemonic(KeyEvent.VK_S);
			menuItemSizeFit.setMnemonic(KeyEvent.VK_F);
			menuItemCursor.setMnemonic(KeyEvent.VK_C);
			menuItemErrorView.setMnemonic(KeyEvent.VK_E);
			
			menuIO.setMnemonic(KeyEvent.VK_P);
			menuItemPlayerOut.setMnemonic(KeyEvent.VK_W);
			
			menuHelp.setMnemonic(KeyEvent.VK_H);
			menuItemAbout.setMnemonic(KeyEvent.VK_A);
	
			menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
			menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
			menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
			menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
			menuItemAnswer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
			menuItemEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

		/*** mainListener設定 ***/
			menuItemNew.addActionListener(this);
			menuItemChange.addActionListener(this);
			menuItemOpen.addActionListener(this);
			menuItemSave.addActionListener(this);
			menuItemSaveAs.addActionListener(this);
			menuItemGraphicOut.addActionListener(this);
			menuItemPrint.addActionListener(this);
			menuItemExit.addActionListener(this);
			menuItemAnswer.addActionListener(this);
			menuItemEdit.addActionListener(this);
			menuItemClear.addActionListener(this);
			menuItemOverlapChar.addActionListener(this);
			menuItemSort.addActionListener(this);
			menuItemErrorDetect.addActionListener(this);
			menuItemErrorRemove.addActionListener(this);
			menuItemAnswerCheck.addActionListener(this);
			menuItemSize.addActionListener(this);
			menuItemSizeFit.addActionListener(this);
			menuItemCursor.addActionListener(this);
			menuItemErrorView.addActionListener(this);
			menuItemPlayerOut.addActionListener(this);
			menuItemInfo.addActionListener(this);
			menuItemAbout.addActionListener(this);

			// Window events come back to this class; only windowClosing has any effect.
			addWindowListener(this);
			
		/*** プレイヤ実行の際設定 ***/
		puzzleField.setScrollEdge(scPanel);
		// Player start-up loads the question data from outPlayerDialog and then applies any
		// solution saved under getSolutionName. A null read means there is no saved solution and
		// is skipped. A non-null message from setSolutionString is shown, but start-up continues.
		if(!editF) {
			puzzleField.setLoadString(outPlayerDialog.getQuestionDataFromPlayer(), editF);
			String[] solStr = fileIO.readSolutionDataForPlayer(outPlayerDialog.getSolutionName());
			if(solStr != null) {
				String erMsg = puzzleField.puzzleData.setSolutionString(solStr);
				if(erMsg != null) {
					showErrorMessage("自動保存した解答データが正しくありません。" + System.getProperty("line.separator") + erMsg);
				}
			}
		}
	}

	/**
	 * Dispatches on the event source by identity, so each menu item maps to exactly one branch and
	 * any other source has no effect.
	 */
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		
		if(object == menuItemNew) {
			// New and Open first pass through checkChangedData, so Cancel or closing the save
			// prompt leaves the current puzzle untouched; the other items act at once.
			if(checkChangedData()) {
				newDialog.setType(KBNewDialog.TYPE_NEW);
				newDialog.setVisible(true);
			}
		} else if(object == menuItemChange) {
			// The change dialog is preset with the current height, width and charMax.
			newDialog.setSizeMax(puzzleField.puzzleData.height, puzzleField.puzzleData.width, puzzleField.puzzleData.charMax);
			newDialog.setType(KBNewDialog.TYPE_CHANGE);
			newDialog.setVisible(true);
		} else if(object == menuItemOpen) {
			if(checkChangedData()) {
				fileIO.load(puzzleField);
				// After loading, fitFrameSize(false) can only enlarge the frame, never shrink it.
				fitFrameSize(false);
			}
		} else if(object == menuItemSave) {
			fileIO.save(puzzleField);
		} else if(object == menuItemSaveAs) {
			fileIO.saveAs(puzzleField);
		} else if(object == menuItemGraphicOut) {
			fileIO.outputGraphic(puzzleField);
		} else if(object == menuItemPrint) {
			fileIO.printField(puzzleField);
		} else if(object == menuItemExit) {
			checkExit();
		} else if(object == menuItemAnswer) {
			puzzleField.changePuzzleMode(0);
		} else if(object == menuItemEdit) {
			puzzleField.changePuzzleMode(1);
		} else if(object == menuItemClear) {
			puzzleField.formatAnswer();
		} else if(object == menuItemOverlapChar) {
			puzzleField.removeOverlapChar();
		} else if(object == menuItemSort) {
			puzzleField.sortWords();
		} else if(object == menuItemErrorDetect) {
			puzzleField.checkQuestion();
		} else if(object == menuItemErrorRemove) {
			puzzleField.removeError();
		} else if(object == menuItemAnswerCheck) {
			puzzleField.checkAnswer();
		} else if(object == menuItemSize) {
			// The size dialog is preset with the panel's current cell size before it opens.
			sizeDialog.setValue(puzzleField.getCellSize());
			sizeDialog.setVisible(true);
		} else if(object == menuItemSizeFit) {
			// Unlike after New, Open or Change, the fit item passes true, so the frame may shrink
			// as well as grow.
			fitFrameSize(true);
		} else if(object == menuItemCursor) {
			// The check box state is read after the click has toggled it and passed to the panel
			// as the new flag.
			puzzleField.setCursorViewFlag(menuItemCursor.getState());
		} else if(object == menuItemErrorView) {
			puzzleField.setErrorViewFlag(menuItemErrorView.getState());
		} else if(object == menuItemPlayerOut) {
			// Export first asks OK or Cancel. On OK, checkAnswerCompleted decides the outcome:
			// true opens the export dialog, and false shows an error pointing to the detected
			// errors.
			if(JOptionPane.showConfirmDialog(this, "出力前にエラーの有無をチェックします。\nエラーが無ければ出力ダイアログを開きます。", "エラーチェック", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
				if(puzzleField.checkAnswerCompleted()) outPlayerDialog.setVisible(true);
				else puzzleField.showErrorMessage("問題が完成していないので出力できません。" + "\n" + 
						"検出したエラーを確認してください。" + "\n" +
						"（エラー情報の削除は、メニュー編集の中から）", "未完成");
			}
		} else if(object == menuItemInfo) {
			infoDialog.setVisible(true);
		} else if(object == menuItemAbout) {
			JOptionPane.showMessageDialog(this, "KanjiBlankPlayer version 1.2" + 
					"\n\nSample Studio\nhttp://www.sample-studio.example/", 
					"KanjiBlankPlayerについて", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Reformats the panel to the given height, width and charMax, resets the file name held by
	 * fileIO, then lets the frame grow to fit.
	 */
	public void newPuzzle(int ht, int wd, int chMx) {
		puzzleField.formatPuzzle(ht, wd, chMx);
		fileIO.formatFileName();
		fitFrameSize(false);
	}
	
	/**
	 * Unlike newPuzzle, this keeps the current file name and resizes the existing puzzle through
	 * the panel.
	 */
	public void changePuzzle(int ht, int wd, int chMx) {
		puzzleField.changePuzzle(ht, wd, chMx);
		fitFrameSize(false);
	}
	
	/**
	 * The frame is resized by subtracting the panel's size difference. With differ = (-50, 30) and
	 * shortenFlag false, the positive height is clamped to 0, so the frame widens by 50 and keeps
	 * its height. With shortenFlag true, the frame also becomes 30 shorter.
	 */
	public void fitFrameSize(boolean shortenFlag) {
		Dimension differ = puzzleField.getSizeDifference();
		
		if(shortenFlag == false) {
			if(differ.width > 0) differ.width = 0;
			if(differ.height > 0) differ.height = 0;
		}
		
		setSize(getWidth() - differ.width, getHeight() - differ.height);
		setVisible(true);
	}
	
	/**
	 * The cell size is set before adjustPanelSize so the panel is resized from the new value.
	 */
	public void changeSquareSize(int v) {
		puzzleField.setCellSize(v);
		puzzleField.adjustPanelSize();
	}
	
	/**
	 * In editor mode a changed puzzle gets a leading "*"; for example, a changed file named a.kb
	 * gives "*a.kb - KanjiBlankPlayer". Player mode always uses infoTitle instead.
	 */
	public void setTitleString() {
		if(editF) {
			if(puzzleField.checkChanged())
				setTitle("*" + fileIO.getFileName() + TITLE_STRING);
			else
				setTitle(fileIO.getFileName() + TITLE_STRING);
		} else {
			setTitle(outPlayerDialog.infoTitle + TITLE_STRING);
		}
	}
	
	public void showInfoMessage(String message, String title) {
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void showErrorMessage(String message) {
		JOptionPane.showMessageDialog(this, message, "エラー", JOptionPane.ERROR_MESSAGE);
	}
	
	public void windowOpened(WindowEvent e) {}
	/**
	 * Because the default close operation does nothing, this is the only route by which the close
	 * button ends the program.
	 */
	public void windowClosing(WindowEvent e) {checkExit();}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	
	private void checkExit() {
		// Editor mode exits only when checkChangedData returns true. Player mode never prompts: it
		// always writes the current solution under getSolutionName and then exits.
		if(editF) {
			if(checkChangedData()) System.exit(0);
		} else {
			fileIO.writeSolutionDataForPlayer(puzzleField.puzzleData.getSolutionString(), outPlayerDialog.getSolutionName());
			System.exit(0);
		}
	}
	
	/**
	 * Returns false only on Cancel or when the prompt is closed. Yes saves first, No discards, and
	 * unchanged data returns true without asking.
	 */
	private boolean checkChangedData() {
		// The save prompt appears only when the panel reports changes.
		if(puzzleField.checkChanged()) {
			int ret = JOptionPane.showConfirmDialog(this, "内容が変更されています。\n保存しますか？", "確認", 
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if(ret == JOptionPane.YES_OPTION) {
				fileIO.save(puzzleField);
			} else if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}
		
		return true;
	}
}
