/*
 * Drives a KBFrame built with true, and its KBPanel, through menu clicks and synthetic key and
 * mouse events. The tests cover typing, answering, dragging, error display, the size dialog, image
 * and print output, files, and the exported player. Dialogs are modal, so each menu call that
 * opens one runs inside answerDialogs, whose timer approves file choosers with a given file,
 * closes every other dialog and collects the message texts shown. The player test loads the
 * exported jar in its own class loader and reaches its fields by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's and the player's jobs, driven through the frame's menus and the panel's input.
 */
public class KBFrameTest {
	/**
	 * A 2 x 2 puzzle where every character stands in two words, so its four overlap chars 石, 二, 鳥,
	 * 一, with empty answers, give no question errors.
	 */
	static final String PUZZLE = "2,2,2\n一石\n石二\n二鳥\n鳥一\n石,二,鳥,一\n,,,\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	KBFrame frame;
	KBPanel panel;

	@Before
	public void setUp() {
		frame = new KBFrame(true);
		panel = frame.puzzleField;
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/**
	 * Runs call while each dialog it opens is answered at once: a file chooser approves chosen,
	 * any other dialog is closed. Returns the messages shown.
	 */
	static List<String> answerDialogs(File chosen, Runnable call) {
		List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		// The timer fires on the event dispatch thread, which keeps running events while a modal
		// dialog blocks call, so it can answer each dialog. The list is synchronised because the
		// test thread reads it afterwards.
		Timer answerer = new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isVisible()) continue;
				// The first component of the content pane is taken to be the chooser or option
				// pane that the dialog shows.
				Component c = ((JDialog) w).getContentPane().getComponent(0);
				if (c instanceof JFileChooser) {
					((JFileChooser) c).setSelectedFile(chosen);
					((JFileChooser) c).approveSelection();
				} else {
					if (c instanceof JOptionPane) messages.add(String.valueOf(((JOptionPane) c).getMessage()));
					// Hiding a modal dialog returns from the call that showed it, as a close with
					// no choice made.
					w.setVisible(false);
				}
			}
		});
		answerer.start();
		try {
			call.run();
		} finally {
			// Stopped in finally so that a failing call leaves no timer answering later dialogs.
			answerer.stop();
		}
		return messages;
	}

	void type(String text) {
		// Typed events carry VK_UNDEFINED as their key code, as KeyEvent requires.
		for (char ch : text.toCharArray())
			panel.keyTyped(new KeyEvent(panel, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
	}

	void press(int keyCode) {
		panel.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	/** Drags with the mouse from one cell to another. */
	void drag(int fromX, int fromY, int toX, int toY) {
		int s = panel.getCellSize();
		// One pixel into the cell, so the panel's floorDiv maps the point to that cell.
		panel.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, fromX * s + 1, fromY * s + 1, 1, false));
		panel.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, toX * s + 1, toY * s + 1, 1, false));
		panel.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, toX * s + 1, toY * s + 1, 1, false));
	}

	static String titleName(JFrame f) {
		// The part of the frame title before " - ", for example *無題 while there are unsaved
		// changes.
		return f.getTitle().split(" - ")[0];
	}

	@Test
	public void typedPuzzleIsSavedAndOpenedAgain() throws Exception {
		frame.menuItemEdit.doClick();
		// The default 8 x 4 x 4 puzzle: the cursor starts on ward 0, DOWN moves it to ward 1, and
		// backspace leaves 石二, so only 石 stands in two wards.
		type("一石");
		press(KeyEvent.VK_DOWN);
		type("石二三");
		press(KeyEvent.VK_BACK_SPACE);
		assertEquals("*無題", titleName(frame));
		assertEquals(Arrays.asList("石"), panel.puzzleData.overlapChar);

		// A file in a folder that does not exist cannot be written, so the puzzle stays changed.
		assertEquals(Arrays.asList("ファイル書き込みに失敗しました。"),
				answerDialogs(new File(tmp.getRoot(), "none/p"), () -> frame.menuItemSaveAs.doClick()));
		assertTrue(panel.checkChanged());
		answerDialogs(new File(tmp.getRoot(), "p"), () -> frame.menuItemSaveAs.doClick());
		File saved = new File(tmp.getRoot(), "p.csv");
		List<String> lines = Files.readAllLines(saved.toPath());
		assertEquals(Arrays.asList("8,4,4", "一石", "石二", ""), lines.subList(0, 4));
		assertEquals(Arrays.asList("石", ""), lines.subList(33, 35));
		assertEquals("p.csv", titleName(frame));
		// Closing the save prompt of 開く, or the overwrite prompt of 名前を付けて保存, cancels them.
		type("四");
		answerDialogs(saved, () -> frame.menuItemOpen.doClick());
		answerDialogs(saved, () -> frame.menuItemSaveAs.doClick());
		assertEquals("*p.csv", titleName(frame));
		assertEquals(lines, Files.readAllLines(saved.toPath()));

		// The new-puzzle dialog's OK replaces the data with an empty puzzle named 無題.
		frame.newDialog.buttonOk.doClick();
		assertEquals("無題", titleName(frame));
		assertEquals("", panel.puzzleData.ward[0]);
		answerDialogs(saved, () -> frame.menuItemOpen.doClick());
		assertEquals("p.csv", titleName(frame));
		assertEquals(String.join("\n", lines) + "\n", panel.getSaveString(true));
	}

	@Test
	public void answersAreTypedIntoSlotsAndChecked() {
		assertTrue(panel.setLoadString(PUZZLE.split("\n"), true));
		// Tab moves the selection to the first slot and RIGHT to the second; 3 of the 4 answers
		// then differ from 石, 二, 鳥, 一.
		press(KeyEvent.VK_TAB);
		type("石");
		press(KeyEvent.VK_RIGHT);
		type("x");
		assertEquals(Arrays.asList("石", "x", "", ""), panel.puzzleData.answer);
		assertEquals(Arrays.asList("3個の解答が間違っています。"), answerDialogs(null, () -> frame.menuItemAnswerCheck.doClick()));
		press(KeyEvent.VK_BACK_SPACE);
		frame.menuItemEdit.doClick();
		// In edit mode, typing into a slot does nothing, so the second answer cleared by backspace
		// stays empty.
		type("y");
		assertEquals(Arrays.asList("石", "", "", ""), panel.puzzleData.answer);
		frame.menuItemClear.doClick();
		assertEquals(Arrays.asList("", "", "", ""), panel.puzzleData.answer);
	}

	@Test
	public void draggingMovesWordsAndSlotsOnlyInEditMode() {
		panel.setLoadString(PUZZLE.split("\n"), true);
		KBCoordinate co = panel.coordinate;
		// In answer mode this drag changes nothing.
		drag(co.wdX[0], co.wdY[0], co.wdX[1], co.wdY[1]);
		assertEquals("一石", panel.puzzleData.ward[0]);
		frame.menuItemEdit.doClick();
		drag(co.wdX[0], co.wdY[0], co.wdX[1], co.wdY[1]);
		assertArrayEquals(new String[] {"石二", "一石", "二鳥", "鳥一"}, panel.puzzleData.ward);
		// The selection follows the moved word to ward 1, encoded as -2.
		assertEquals(-2, co.sel);
		drag(co.ovX.get(0), co.ovY.get(0), co.ovX.get(3), co.ovY.get(3));
		// Moving slot 0 to slot 3 shifts the others up.
		assertEquals(Arrays.asList("二", "鳥", "一", "石"), panel.puzzleData.overlapChar);
		assertTrue(frame.getTitle().startsWith("*"));
	}

	@Test
	public void errorDetectionNamesTheKindsFoundAndKeepsThemUntilRemoved() {
		frame.menuItemEdit.doClick();
		type("一石");
		press(KeyEvent.VK_DOWN);
		type("一石");
		assertEquals(Arrays.asList("熟語が入力されていません。\n同じ熟語があります。\n"),
				answerDialogs(null, () -> frame.menuItemErrorDetect.doClick()));
		// The 30 empty wards of the 8 x 4 puzzle plus one repeated pair. The two equal words share
		// 一 and 石, so there are no overlap errors.
		assertEquals(31, panel.errorList.size());
		frame.menuItemErrorRemove.doClick();
		assertTrue(panel.errorList.isEmpty());
		// Removing errors only hides them; the question itself still has errors.
		assertFalse(panel.checkAnswerCompleted());
		panel.setLoadString(PUZZLE.split("\n"), true);
		assertTrue(panel.checkAnswerCompleted());
		assertEquals(Arrays.asList("エラーは見つかりませんでした。"), answerDialogs(null, () -> frame.menuItemErrorDetect.doClick()));
	}

	@Test
	public void sizeDialogSetsTheCellSizeOfScreenImageAndPrint() throws Exception {
		frame.sizeDialog.setValue(30);
		// Cancel keeps the old size but leaves 30 in the spinner, which the following OK applies.
		frame.sizeDialog.buttonCancel.doClick();
		assertEquals(24, panel.getCellSize());
		frame.sizeDialog.buttonOk.doClick();
		assertEquals(panel.coordinate.wdW * 30, panel.getPreferredSize().width);

		answerDialogs(new File(tmp.getRoot(), "p"), () -> frame.menuItemGraphicOut.doClick());
		BufferedImage image = ImageIO.read(new File(tmp.getRoot(), "p.png"));
		// The saved image is as wide as the panel at cell size 30.
		assertEquals(panel.coordinate.wdW * 30, image.getWidth());
		Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
		// A tiny graphics still prints page 0, scaled down; page 1 does not exist.
		assertEquals(Printable.PAGE_EXISTS, panel.print(g, new PageFormat(), 0));
		assertEquals(Printable.NO_SUCH_PAGE, panel.print(g, new PageFormat(), 1));
	}

	static Object field(Object o, String name) throws Exception {
		// Uses reflection because the player's classes come from another loader and cannot be cast
		// to this test's types.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void exportedPlayerStartsWithThePuzzleAndItsAutosavedAnswers() throws Exception {
		// The first answer, 石, is expected to be replaced by the answers the player reads at
		// start.
		panel.setLoadString(PUZZLE.replace(",,,", "石,,,").split("\n"), true);
		File jar = new File(tmp.getRoot(), "sample.jar");
		frame.outPlayerDialog.targetFile = jar;
		frame.outPlayerDialog.fieldTitle.setText("題");
		assertEquals(Arrays.asList("出力しました"), answerDialogs(null, () -> frame.outPlayerDialog.buttonOk.doClick()));
		try (JarFile jf = new JarFile(jar)) {
			assertEquals("KBPanel", jf.getManifest().getMainAttributes().getValue("Main-Class"));
		}

		// An answers file named after the jar, in the folder user.dir is then pointed at; the
		// player's data is expected to carry ,二,, instead of 石,,,.
		Files.write(new File(tmp.getRoot(), "sample_sol.csv").toPath(), ",二,,\n".getBytes(StandardCharsets.UTF_8));
		String dir = System.getProperty("user.dir");
		System.setProperty("user.dir", tmp.getRoot().getPath());
		// Only the exported jar's own classes and data: the player must run from them alone.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
			JFrame player = (JFrame) loader.loadClass("KBFrame").getConstructor(boolean.class).newInstance(false);
			assertEquals("題", titleName(player));
			// The player's menu bar has four menus.
			assertEquals(4, player.getJMenuBar().getMenuCount());
			Object data = field(field(player, "puzzleField"), "puzzleData");
			assertEquals(PUZZLE.replace(",,,", ",二,,"), data.getClass().getMethod("getSaveString", boolean.class).invoke(data, true));
			player.dispose();
		} finally {
			// Restored so that later tests see the real working folder.
			System.setProperty("user.dir", dir);
		}
	}
}
