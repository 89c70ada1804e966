/*
 * A modal dialog that packages the current puzzle into a runnable jar and reads that data back
 * when running inside such a jar. The user must pick a target file with the path button before
 * output; checkDataConform blocks OK until then. outputPlayer writes a manifest with KBPanel as
 * the main class and copies the listed class files from KBPlayer.jar in the working directory. It
 * then adds info.txt, built by getInfoString from the check option, file name, title, author and
 * comment, plus save.csv holding the puzzle's save string. From inside a player, getInfoFromPlayer
 * and getQuestionDataFromPlayer read those two entries back as class resources, and
 * getSolutionName uses the infoFile base name that getInfoFromPlayer stores.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * プレイヤーの出力時の情報を入力するダイアログを作成する。
 */
public class KBOutPlayerDialog extends JDialog implements ActionListener {

	// プレイヤーから読み込むファイル名と回答ファイル名の接尾。
	static final String NO_STR = "no";
	/**
	 * The first two names are the entries that outputPlayer writes and readTextFromPlayer reads
	 * back, while SOLUTION_FILE is appended to the stored base name; NO_STR marks an empty or off
	 * value in the info file.
	 */
	static final String CREDIT_FILE = "info.txt";
	static final String QUESTION_FILE = "save.csv";
	static final String SOLUTION_FILE = "_sol.csv";

	// クラスファイル群。
	static final String[] CLASS_COPY ={
		"KBFrame.class",
		"KBPanel.class",
		"KBData.class",
		"KBNewDialog.class",
		"KBSizeDialog.class",
		"KBFileIO.class",
		"KBCoordinate.class",
		"KBError.class",
		"KBOutPlayerDialog.class",
		"KBInfoDialog.class",
		"KBInfoPanel.class",
	};

	KBFrame				frame;          //親のフレーム。
	JFileChooser		chooser;        //ファイルセレクター。
	JTextField			fieldPath = new JTextField(15);
	JButton				buttonPath = new JButton("実行ファイル");
	JTextField			fieldTitle = new JTextField(18);
	KBInfoPanel			infoPanel = new KBInfoPanel(true);
	JRadioButton		radioCheckOn = new JRadioButton("on", true);
	JRadioButton		radioCheckOff = new JRadioButton("off");
	JButton				buttonOk = new JButton("出力");
	JButton				buttonCancel = new JButton("取消");

	// 出力情報。
	File			targetFile;
	/**
	 * These three are set only by getInfoFromPlayer, from the lines of the player's info file.
	 */
	boolean			infoOptCheck;
	String			infoFile;
	String			infoTitle;


	/**
	 * プレイヤーの出力時の情報を入力するダイアログを作成する。
	 * @param frm 親フレーム。
	 */
	public KBOutPlayerDialog(KBFrame frm) {
		super(frm, "実行ファイルに出力", true);
		frame = frm;

		// ファイルセレクターを作成。
		chooser = new JFileChooser(".");
		// The path can only be filled through the path button, so it always shows a file that
		// getTargetJar accepted.
		fieldPath.setEditable(false);

		// 実行ファイルの選択。
		JPanel panelExe = new JPanel();
		panelExe.add(fieldPath);
		panelExe.add(buttonPath);

		// 解答のチェックボタン。
		ButtonGroup radioGroupAnswer = new ButtonGroup();
		radioGroupAnswer.add(radioCheckOn);
		radioGroupAnswer.add(radioCheckOff);

		JPanel answerPanel = new JPanel();
		answerPanel.add(new Label("解答チェック："));
		answerPanel.add(radioCheckOn);
		answerPanel.add(radioCheckOff);

		// オプションの選択。
		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new GridLayout(1,1));
		optionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"オプション"));
		optionPanel.add(answerPanel);

		// 実行ファイルとオプションの全体。
		JPanel functionPanel = new JPanel();
		functionPanel.setLayout(new BorderLayout());
		functionPanel.add(panelExe, BorderLayout.NORTH);
		functionPanel.add(optionPanel,BorderLayout.CENTER);

		// タイトル。
		JPanel panelTitle = new JPanel();
		panelTitle.add(new JLabel("タイトル："));
		panelTitle.add(fieldTitle);

		// 説明文。
		JPanel panelInfo = new JPanel();
		panelInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "説明"));
		panelInfo.setLayout(new BorderLayout());
		panelInfo.add(panelTitle,BorderLayout.NORTH);
		panelInfo.add(infoPanel,BorderLayout.CENTER);

		// 出力・取消ボタン。
		JPanel panelButton = new JPanel();
		panelButton.add(buttonOk);
		panelButton.add(buttonCancel);

		// ダイアログの配置。
		Container cp = getContentPane();
			cp.add(functionPanel, BorderLayout.NORTH);
			cp.add(panelInfo, BorderLayout.CENTER);
			cp.add(panelButton, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);

		// リスナー追加。
		buttonPath.addActionListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);

		// 出力先を初期化。
		targetFile = null;
	}


	/**
	 * ボタンを押した時の処理。
	 * @param e イベントオブジェクト。
	 */
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

			// ファイルパスの入力。
		if (object == buttonPath) {
			getTargetJar();

			// 出力。
		} else if (object == buttonOk) {
			// With no target chosen, an error is shown and the dialog stays open for another try.
			if (checkDataConform()){
				setVisible(false);
				outputPlayer();
			}

			// ダイアログを隠して終了。
		} else if (object == buttonCancel) {
			setVisible(false);
		}
	}


	/**
	 * ダイアログを表示して、ファイルパスを取得する。
	 */
	private void getTargetJar(){
		int selected;

		// The chooser reopens on the last accepted target, which is null before the first pick.
		chooser.setSelectedFile(targetFile);
		chooser.setDialogTitle("実行ファイル(*.jar)出力先選択");
		// No picks another file, and Cancel or closing the chooser or the prompt returns without
		// changing targetFile.
		while (true){
			if (chooser.showDialog(this, "選択") != JFileChooser.APPROVE_OPTION) return;
			File tmpFile = KBFileIO.addExtension(chooser.getSelectedFile(), "jar");
			if (tmpFile.exists()){
				selected = JOptionPane.showConfirmDialog(
						frame,
						tmpFile.getName()+" は既に存在します。"+System.getProperty("line.separator")+"上書きしますか？",
						"確認",
						JOptionPane.YES_NO_CANCEL_OPTION);
				switch (selected){
				// This break leaves only the switch, so Yes falls through to accept tmpFile below.
				case JOptionPane.YES_OPTION: break;
				case JOptionPane.NO_OPTION: continue;
				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.CANCEL_OPTION: return;
				}
			}
			targetFile = tmpFile;
			break;
		}
		fieldPath.setText(targetFile.getPath());
	}


	/**
	 * Player内に あらかじめ作成されているテキストファイル用に
	 * 書き込む文字列を取得する。
	 * @return 出力文字列。
	 */
	private String getInfoString(){
		StringBuffer out = new StringBuffer();

		// The info text has one value per line: the check flag, the output file's base name, the
		// title, the author, then the comment.
		if (radioCheckOn.isSelected()) addStr(out, "yes"); else addStr(out, NO_STR);
		String tmpStr = targetFile.getName();
		// The base name is the text before the first dot, so "quiz.jar" gives "quiz". It is
		// appended directly rather than through addStr.
		out.append(tmpStr.substring(0, tmpStr.indexOf("."))).append(System.getProperty("line.separator"));
		addStr(out, fieldTitle.getText());
		addStr(out, infoPanel.getAuther());
		addStr(out, infoPanel.getComment());
		return out.toString();
	}


	/**
	 * 引数の文字列を追加する（空の場合は no）。
	 * @param strBuf StringBuffer。
	 * @param adStr 入力テキスト。
	 */
	private static void addStr(StringBuffer strBuf , String adStr){
		String br = System.getProperty("line.separator");
		// An empty input is stored as "no", so when it is read back, an empty value and a literal
		// "no" look the same.
		if (adStr.length() == 0){
			strBuf.append(NO_STR).append(br);
		}else{
			strBuf.append(adStr).append(br);
		}
	}


	/**
	 * 入力が正しいかどうかをチェック。
	 * @return 入力が問題なければtrue。
	 */
	private boolean checkDataConform(){
		if (targetFile==null){
			frame.showErrorMessage("出力先を指定してください。");
			return false;
		}
		return true;
	}


	/**
	 * プレイヤーを出力する。
	 */
	private void outputPlayer(){
		try{
			// オプション設定。
			Manifest manifest = new Manifest();
			Attributes attributes = manifest.getMainAttributes();
			attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
			// The Main-Class attribute lets the output be started with java -jar, beginning at
			// KBPanel.
			attributes.put(Attributes.Name.MAIN_CLASS, "KBPanel");

			// 出力ストリーム作成。
			JarOutputStream jos = new JarOutputStream(
					new BufferedOutputStream(
							new FileOutputStream(targetFile)), manifest);

			// The inner finally closes the jar stream even when a copy fails; the IOException then
			// still reaches the catch below.
			try {
				// プレイヤーをコピー作成する。
				copyPlayer(jos, CLASS_COPY);

				// 情報テキストファイルの出力。
				makeTextFile(getInfoString(), jos, CREDIT_FILE);

				// 問題テキストデータの出力。
				makeTextFile(frame.puzzleField.getSaveString(false), jos, QUESTION_FILE);
			} finally {
				// それぞれのエントリーを処理してストリームのクローズ。
				jos.close();
			}
			// This is reached only after every entry has been written and the stream has been
			// closed without error.
			frame.showInfoMessage("出力しました", "完了");

		// 例外処理。
		} catch (IOException ioe){ 
			frame.showErrorMessage("出力中にエラー"+System.getProperty("line.separator") + ioe.toString());
		}
	}


	/**
	 * プレイヤーのコピーを作成する。
	 * @param jos 出力jarストリーム。
	 * @param targetClass コピーするクラスファイル群。
	 */
	private static void copyPlayer(JarOutputStream jos, String[] targetClass ) throws IOException {
		JarEntry playerEntryFrom;
		JarEntry playerEntryTo;

		// 実行中プレイヤー読み込み。
		JarFile jarSelf = new JarFile(System.getProperty("user.dir")+System.getProperty("file.separator")+"KBPlayer.jar");
		try {
			// クラスファイル群の処理。
			for (int c=0 ; c<targetClass.length ; c++){
				playerEntryFrom = new JarEntry(targetClass[c]);
				BufferedInputStream bis = new BufferedInputStream(jarSelf.getInputStream(playerEntryFrom));

				playerEntryTo = new JarEntry(targetClass[c]);
				// JarOutputStreamに新たなエントリを加える前にクローズするようにする。
				jos.putNextEntry(playerEntryTo);
				int b;
				// Bytes are copied one at a time; the buffered streams on both sides keep each
				// call cheap.
				while ((b = bis.read()) != -1){
					jos.write(b);
				}
				jos.closeEntry();
				bis.close();
			}
		} finally {
			// Closing the JarFile also closes an entry stream left open by an exception.
			jarSelf.close();
		}
	}


	/**
	 * テキストファイルを作成する。
	 * @param info 記録する情報。
	 * @param jos 出力jarストリーム。
	 * @param targetName テキストファイルのターゲット名。
	 * @throws IOException
	 */
	private static void makeTextFile(String info, JarOutputStream jos, String targetName) throws IOException{
		JarEntry settingEntry = new JarEntry(targetName);
		jos.putNextEntry(settingEntry);
		// getBytes uses the platform default charset, as does the InputStreamReader in
		// readTextFromPlayer, so text read on a platform with the same default comes back
		// unchanged.
		jos.write(info.getBytes());
		jos.closeEntry();
	}


	/**
	 * プレイヤー内の情報ファイルを読み込み、説明画面に設定する。
	 * @param infoDlg 説明画面。
	 * @return 読み込めればtrue。
	 */
	public boolean getInfoFromPlayer(KBInfoDialog infoDlg){
		String[] infoStr = readTextFromPlayer(CREDIT_FILE);
		if (infoStr == null){
			frame.showErrorMessage("Playerの情報ファイルが存在しません");
			return false;
		} else if (infoStr.length < 5){
			frame.showErrorMessage("Playerの情報ファイルが間違っています");
			return false;
		}

		// 表示情報設定。
		if (infoStr[0].equals(NO_STR)){
			infoOptCheck = false;
		}else{
			infoOptCheck = true;
		}
		infoFile = infoStr[1];
		if (infoStr[2].equals(NO_STR)){
			// An empty title was written as "no", so the file base name is used as the title
			// instead.
			infoTitle = infoStr[1];
		}else{
			infoTitle = infoStr[2];
		}
		StringBuilder com = new StringBuilder();
		com.append(infoStr[4]);
		// readLine dropped the line breaks, so the comment lines are joined again with the
		// platform separator.
		for (int c=5 ; c<infoStr.length ; c++){
			com.append(System.getProperty("line.separator")).append(infoStr[c]);
		}
		infoDlg.setInfoData(infoStr[3], com.toString());
		return true;
	}


	/**
	 * プレイヤー内の問題データを読み込む。
	 * @return 問題データの文字列配列。
	 */
	public String[] getQuestionDataFromPlayer(){
		// The result is null when the entry is missing or reading it failed.
		return readTextFromPlayer(QUESTION_FILE);
	}


	/**
	 * 解答ファイル名を返す。
	 * @return 解答ファイル名。
	 */
	public String getSolutionName(){
		// With infoFile "quiz" this gives "quiz_sol.csv"; getInfoFromPlayer must have succeeded
		// first to set infoFile.
		return (infoFile+SOLUTION_FILE);
	}


	/**
	 * テキストファイルを読み込む。
	 * @param target 対象ファイル。
	 * @return 文字列配列。
	 */
	private String[] readTextFromPlayer(String target){
		try{
			// A relative name resolves against this class's package, which is the default package,
			// so it finds the entries that makeTextFile placed at the jar root.
			InputStream is = getClass().getResourceAsStream(target);
			if (is == null) return null;
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String str;
			ArrayList<String> array = new ArrayList<String>();
			while ((str = br.readLine()) !=null){
				array.add(str);
			}
			br.close();

			// 配列にコピー。
			String[] ret = new String[array.size()];
			for (int i=0 ; i<ret.length ; i++){
				ret[i] = array.get(i);
			}
			return ret;

		// 例外処理。
		}catch (IOException ioe){
			frame.showErrorMessage("Player内テキストファイルの読み込みでエラー"+System.getProperty("line.separator") + ioe.toString());
			return null;
		}
	}
}
