/*
 * Runs the program's file dialogs and I/O for a KBPanel: loading and saving its CSV text,
 * exporting it as a PNG image, printing it, copying a jar and reading or writing solution files in
 * the working directory. getTargetFile leaves the chosen file in preFile, and each caller commits
 * it to saveFile or graphicFile only after its own step succeeds, so a failed or cancelled action
 * keeps the previous name. saveFile also decides whether Save writes straight away or first asks
 * for a name, and it feeds the window title through getFileName. The print-job listener callbacks
 * do nothing.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KBFileIO implements PrintJobListener{
	KBFrame				frame;
	JFileChooser		chooser;
	/**
	 * Null means the puzzle has no file yet; the title then shows a fixed placeholder name.
	 */
	File				saveFile;
	File				graphicFile;
	File				preFile;
	
	public KBFileIO(KBFrame fr)
	{
		frame = fr;
		// One chooser is kept for every dialog, so it reopens in the directory last used.
		chooser = new JFileChooser(".");
		preFile = null;
		graphicFile = null;
		saveFile = null;
	}
	
	public void formatFileName()
	{
		saveFile = null;
		frame.setTitleString();
	}
	
	public String getFileName()
	{
		return ((saveFile != null) ? saveFile.getName() : "無題");
	}
	
	public void load(KBPanel puzzleField)
	{
		String[]	fileString;
		
		if (getTargetFile("セーブファイル(*.csv)を開く", "開く", saveFile, false) == false)
			return;
		// The file comes from preFile; saveFile changes only after the panel accepts the data, so
		// a rejected file keeps the old name.
		fileString = readTextFile(preFile);
		if (fileString == null) {
			frame.showErrorMessage("ファイル読み込みに失敗しました。");
			return;
		}
		if (puzzleField.setLoadString(fileString, true) == false) {
			frame.showErrorMessage("データが正しくありません。");
			return;
		}
		saveFile = preFile;
		frame.setTitleString();
	}
	
	public void save(KBPanel puzzleField)
	{
		if (saveFile != null)
			savePuzzleData(saveFile, puzzleField);
		else
			saveAs(puzzleField);
	}
	
	public void saveAs(KBPanel puzzleField)
	{
		if (getTargetFile("セーブファイル(*.csv)に保存", "保存", saveFile, true) == false)
			return;
		// Appends .csv unless the chosen name already ends with it.
		preFile = addExtension(preFile, "csv");
		savePuzzleData(preFile, puzzleField);
	}
	
	private void savePuzzleData(File file, KBPanel puzzleField)
	{
		if (writeTextFile(file, puzzleField.getSaveString(true)) == false) {
			// getSaveString counted the data as saved, but it is not.
			puzzleField.changedFlag = true;
			frame.setTitleString();
			frame.showErrorMessage("ファイル書き込みに失敗しました。");
			return;
		}
		// From here Save writes to this file without asking.
		saveFile = file;
		frame.setTitleString();
	}
	
	public void outputGraphic(KBPanel field)
	{
		Dimension		dim;
		BufferedImage	image;
		Graphics		g;
		
		dim = field.getPreferredSize();
		// A new TYPE_INT_RGB image starts black, so it is filled white before the panel paints on
		// it.
		image = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
		g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		field.paintGraphic(image.getGraphics());
		// The image is drawn before the dialog opens, so cancelling throws that work away.
		if (getTargetFile("PNG画像(*.png)に保存", "保存", graphicFile, true) == false)
			return;
		preFile = addExtension(preFile, "png");
		try {
			ImageIO.write(image, "png", preFile);
		}
		catch(IOException ioe) {
			frame.showErrorMessage("画像保存に失敗しました。");
			return;
		}
		graphicFile = preFile;
	}
	
	public void printField(KBPanel field)
	{
		DocFlavor				flavor;
		DocAttributeSet			das;
		Doc						doc;
		PrintRequestAttributeSet	pras;
		PrintService			defaultService;
		PrintService[]			printServices;
		PrintService			service;
		DocPrintJob				job;
		
		flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		das = new HashDocAttributeSet();
		// SERVICE_FORMATTED.PRINTABLE requires the panel to implement Printable; the print service
		// calls it for each page.
		doc = new SimpleDoc(field, flavor, das);
		pras = new HashPrintRequestAttributeSet();
		defaultService = PrintServiceLookup.lookupDefaultPrintService();
		printServices = PrintServiceLookup.lookupPrintServices(flavor, pras);
		// Returns null when the user cancels, and then nothing is printed.
		service = ServiceUI.printDialog(null, 200, 200, printServices, defaultService, flavor, pras);
		if (service != null) {
			job = service.createPrintJob();
			job.addPrintJobListener(this);
			try {
				job.print(doc, pras);
			}
			catch (PrintException e) {
				frame.showErrorMessage("印刷に失敗しました。");
			}
		}
	}
	
	/**
	 * The result is left in preFile, not returned. With overwrite, an existing file asks again: No
	 * reopens the chooser, Cancel or closing the prompt aborts.
	 */
	private boolean getTargetFile(String title, String button, File file, boolean overwrite)
	{
		File		tmpFile;
		int			input;
		
		chooser.setSelectedFile(file);
		chooser.setDialogTitle(title);
		while (true) {
			if (chooser.showDialog(frame, button) != JFileChooser.APPROVE_OPTION)
				return (false);
			tmpFile = chooser.getSelectedFile();
			if ((overwrite == true) && (tmpFile.exists())){
				input = JOptionPane.showConfirmDialog(frame, tmpFile.getName() + " は既に存在します。\n上書きしますか？", "確認",
																				JOptionPane.YES_NO_CANCEL_OPTION);
				switch (input) {
				case JOptionPane.YES_OPTION:
					break;
				case JOptionPane.NO_OPTION:
					continue;
				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.CANCEL_OPTION:
					return (false);
				}
			}
			break;
		}
		preFile = tmpFile;
		return (true);
	}
	
	public static File addExtension(File file, String... extension)
	{
		int		period;
		
		// Only the text after the last period in the whole path is compared, case-sensitively:
		// "a.csv" is kept, while "a.txt", "A.CSV" and "dir.v2/puzzle" each get ".csv" appended.
		period = file.getPath().lastIndexOf(".");
		if ((period != -1)) {
			for (int e = 0; e < extension.length; e++) {
				if (file.getPath().substring(period).equals("." + extension[e]))
					return (file);
			}
			return (new File(file.getPath() + "." + extension[0]));
		}
		else
			return (new File(file.getPath() + "." + extension[0]));
	}
	
	/**
	 * Returns null on any failure, including a missing file; an empty file gives an empty array.
	 */
	private static String[] readTextFile(File file)
	{
		try{
			ArrayList<String>	stringArray;
			BufferedReader	br;
			String			line;
			String[]		ret;
			
			stringArray = new ArrayList<String>();
			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null)
				stringArray.add(line);
			br.close();
			ret = new String[stringArray.size()];
			for (int i = 0; i < stringArray.size(); i++)
				ret[i] = stringArray.get(i);
			return (ret);
		}
		catch (Exception e) {
			return (null);
		}
	}
	
	/**
	 * Returns false if opening, writing or closing fails.
	 */
	public static boolean writeTextFile(File file, String data)
	{
		try{
			PrintWriter	pw;
			
			pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.print(data);
			// close flushes the buffer; PrintWriter swallows write errors, so checkError reports them.
			pw.close();
			if (pw.checkError())
				return (false);
		}
		catch(Exception e) {return (false);}
		return (true);
	}
	
	public boolean copySelfJarFile(String parent)
	{
		File	selfJar;
		File	target;		
		
		// The jar is looked for by a fixed name in the working directory, not where the running
		// code was loaded from.
		selfJar = getSelfJarFile("KanjiBlankPlayer.jar");
		try {
			target = new File(parent, selfJar.getName());
			if (target.equals(selfJar))	//自分自身への上書きは無視して正常終了する
				return (true);
			// An IOException while copying makes the result false.
			return (copyFile(selfJar, target));
		}
		catch (IOException ioe) {
			return (false);
		}
	}
	
	private File getSelfJarFile(String defFileName)
	{
		return(new File(System.getProperty("user.dir")+System.getProperty("file.separator")+defFileName));
	}
	
	private static boolean copyFile(File before, File after) throws IOException
	{
		int					b;
		File				dir;
		
		if ((before.exists() == false) || (before.isDirectory() == true))
			return (false);
		// The target must not be a directory; missing parent directories are created first.
		if (after.isDirectory() == true)
			return (false);
		dir = after.getParentFile();
		if (dir.exists() == false) {
			if (dir.mkdirs() == false)
				return (false);
		}
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(before));
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(after))) {
			// Copies one byte at a time, with both streams buffered; try-with-resources closes
			// both, even on error.
			while ((b = bis.read()) != -1)
				bos.write(b);
		}
		return (true);
	}
	
	public String[] readSolutionDataForPlayer(String solName)
	{
		File	solFile;
		
		// Solution files live in the working directory; null means absent or unreadable.
		solFile = new File(System.getProperty("user.dir")+System.getProperty("file.separator")+solName);
		if (solFile.exists() == true)
			return (readTextFile(solFile));
		else
			return (null);
	}
	
	public void writeSolutionDataForPlayer(String solStr, String solName)
	{
		if (writeTextFile(new File(System.getProperty("user.dir")+System.getProperty("file.separator")+solName), solStr) == false) {
			frame.showErrorMessage("解答データの保存に失敗しました");
		}
	}

	/**
	 * The print job's progress is not tracked; every listener callback is empty.
	 */
	@Override
	public void printDataTransferCompleted(PrintJobEvent event) {}

	@Override
	public void printJobCanceled(PrintJobEvent event) {}

	@Override
	public void printJobCompleted(PrintJobEvent event) {}

	@Override
	public void printJobFailed(PrintJobEvent event) {}

	@Override
	public void printJobNoMoreEvents(PrintJobEvent event) {}

	@Override
	public void printJobRequiresAttention(PrintJobEvent event) {}
}
