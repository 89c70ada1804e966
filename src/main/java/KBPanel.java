/*
 * Draws the puzzle grid with the overlap character slots stacked below it, and turns mouse and key
 * input into changes of its KBData, with KBCoordinate giving cell positions, the selection and the
 * drag target. A selection is one int: -t-1 picks ward t, o+1 picks overlap char o, and 0 picks
 * nothing. Edits go through renewChanged, which marks the puzzle changed and calls renew to
 * refresh the layout, bring the selection back into range, resize the panel and update the frame
 * title. New or loaded data goes through resetPuzzle instead, which also builds a fresh
 * KBCoordinate, drops the shown errors and clears the changed mark. Screen painting, image output
 * and printing all go through paintPuzzle.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Draws the puzzle and takes its input. Mode 0 is answer and mode 1 is edit. Also the start of an
 * exported player.
 */
public class KBPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener, Printable {
	/**
	 * One text for each KBError type, in type order.
	 */
	static final String[] ERROR_MESSAGE = {
		"熟語が入力されていません。",
		"重複文字が入力されていません。",
		"重複文字を含まない熟語があります。",
		"2つ以上の熟語に含まれない重複文字があります。",
		"同じ熟語があります。",
		"同じ重複文字があります。",
	};
	/**
	 * Background of a grid cell that holds an overlap character. HOVER_COLOR replaces it, and the
	 * white of a slot, wherever the overlap character under the mouse stands.
	 */
	static final Color HIDDEN_COLOR = new Color(230, 230, 230);
	static final Color HOVER_COLOR = new Color(255, 255, 160);
	
	KBFrame				frame;
	KBData				puzzleData;
	KBCoordinate		coordinate;
	JScrollPane			scrollEdge;
	/**
	 * Mode 0 shows and takes answers; mode 1 shows the true characters and takes ward edits and
	 * drags. cellSize is the pixel side of one cell; setCellSize alone does not resize the panel,
	 * while adjustPanelSize does.
	 */
	int					mode;
	int					cellSize;
	boolean				cursorViewFlag;
	boolean				errorViewFlag;
	/**
	 * Kept across edits until removeError or new data, so its places can name wards or slots that
	 * no longer exist; markError skips those places.
	 */
	ArrayList<KBError>	errorList;
	/**
	 * Set by every edit through renewChanged, and cleared by new data and by saving with answers.
	 */
	boolean				changedFlag;
	
	public static void main(String[] args) {
		// Entry point of an exported player, which the test finds as the jar's Main-Class; false
		// is the same flag the test's player frame is built with.
		KBFrame frame = new KBFrame(false);
		// With DO_NOTHING_ON_CLOSE, the close box does not hide or dispose the frame by itself.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
	}
	
	/**
	 * Called before the frame's fileIO exists, so nothing here calls the frame.
	 */
	public KBPanel(KBFrame fr)
	{
		frame = fr;
		// Starts as an empty 8 x 4 puzzle whose wards hold up to four characters.
		puzzleData = new KBData(8, 4, 4);
		coordinate = new KBCoordinate(puzzleData);
		mode = 0;
		cellSize = 24;
		cursorViewFlag = true;
		errorViewFlag = true;
		errorList = new ArrayList<KBError>();
		changedFlag = false;
		setBackground(Color.WHITE);
		setFocusable(true);
		// Tab switches between wards and overlap chars instead of moving the focus.
		setFocusTraversalKeysEnabled(false);
		// Committed input method text arrives through keyTyped.
		enableInputMethods(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		// adjustPanelSize touches no frame, unlike renew, which calls frame.setTitleString.
		adjustPanelSize();
	}
	
	public void changePuzzleMode(int m)
	{
		mode = m;
		repaint();
	}
	
	public void setScrollEdge(JScrollPane sp)
	{
		scrollEdge = sp;
	}
	
	public void formatPuzzle(int ht, int wd, int chMx)
	{
		// A new KBData object needs a new KBCoordinate, because the old one was built on the
		// previous data; resetPuzzle makes it and leaves the puzzle marked unchanged.
		puzzleData = new KBData(ht, wd, chMx);
		resetPuzzle();
	}
	
	public void changePuzzle(int ht, int wd, int chMx)
	{
		// changeSize alters the same KBData in place, so the existing coordinate is kept and only
		// laid out again by renew.
		puzzleData.changeSize(ht, wd, chMx);
		renewChanged();
	}
	
	public void formatAnswer()
	{
		puzzleData.formatAnswer();
		renewChanged();
	}
	
	public void removeOverlapChar()
	{
		puzzleData.removeOverlapChar();
		renewChanged();
	}
	
	public void sortWords()
	{
		puzzleData.sortWords();
		renewChanged();
	}
	
	public void checkQuestion()
	{
		boolean[]		found;
		StringBuilder	message;
		
		errorList = puzzleData.checkQuestion();
		repaint();
		if (errorList.isEmpty()) {
			frame.showInfoMessage("エラーは見つかりませんでした。", "エラー検出");
			return;
		}
		// found keeps one flag per type, so each message appears once and in type order. For
		// example, 30 empty wards and one repeated word give the type 0 line and then the type 4
		// line.
		found = new boolean[KBError.ER_MAX];
		for (KBError er : errorList)
			found[er.type] = true;
		message = new StringBuilder();
		for (int type = 0; type < KBError.ER_MAX; type++) {
			if (found[type])
				message.append(ERROR_MESSAGE[type]).append("\n");
		}
		showErrorMessage(message.toString(), "エラー検出");
	}
	
	public void removeError()
	{
		errorList = new ArrayList<KBError>();
		repaint();
	}
	
	public void checkAnswer()
	{
		int		wrong;
		
		wrong = puzzleData.checkAnswer();
		if (wrong == 0)
			frame.showInfoMessage("全て正解です。", "解答チェック");
		else
			frame.showInfoMessage(wrong + "個の解答が間違っています。", "解答チェック");
	}
	
	/**
	 * The same check as checkQuestion, keeping the errors to show, but without a message.
	 */
	public boolean checkAnswerCompleted()
	{
		// errorList is replaced here too, so with errorViewFlag on, the places of any errors are
		// painted red.
		errorList = puzzleData.checkQuestion();
		repaint();
		return (errorList.isEmpty());
	}
	
	public int getCellSize()
	{
		return (cellSize);
	}
	
	public void setCellSize(int size)
	{
		cellSize = size;
	}
	
	public void adjustPanelSize()
	{
		// The preferred size is wdW cells wide and wdH plus ovH cells high. With cellSize 24, wdW
		// 10, wdH 8 and ovH 2, it is 240 x 240 pixels.
		setPreferredSize(new Dimension(coordinate.wdW * cellSize, (coordinate.wdH + coordinate.ovH) * cellSize));
		revalidate();
		repaint();
	}
	
	public void setCursorViewFlag(boolean flag)
	{
		cursorViewFlag = flag;
		repaint();
	}
	
	public void setErrorViewFlag(boolean flag)
	{
		errorViewFlag = flag;
		repaint();
	}
	
	/**
	 * The viewport extent less the preferred size; negative parts mean the frame is too small.
	 */
	public Dimension getSizeDifference()
	{
		Dimension	extent;
		Dimension	pref;
		
		// With a 600 x 400 viewport and a 768 x 500 preferred size, the result is (-168, -100).
		extent = scrollEdge.getViewport().getExtentSize();
		pref = getPreferredSize();
		return (new Dimension(extent.width - pref.width, extent.height - pref.height));
	}
	
	public boolean checkChanged()
	{
		return (changedFlag);
	}
	
	/**
	 * With withAnswer the data counts as saved.
	 */
	public String getSaveString(boolean withAnswer)
	{
		// Output without answers leaves changedFlag as it is, so it does not count as a save.
		if (withAnswer)
			changedFlag = false;
		return (puzzleData.getSaveString(withAnswer));
	}
	
	public boolean setLoadString(String[] lines, boolean withAnswer)
	{
		// A failed load leaves the data, selection, errors and changed mark as they were, because
		// resetPuzzle runs only after success.
		if (puzzleData.setLoadString(lines, withAnswer) == false)
			return (false);
		resetPuzzle();
		return (true);
	}
	
	public void showErrorMessage(String message, String title)
	{
		JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/*** new data: cursor on the first ward, no errors, unchanged ***/
	private void resetPuzzle()
	{
		// The new KBCoordinate is built on the current puzzleData, which formatPuzzle or a load
		// has just set.
		coordinate = new KBCoordinate(puzzleData);
		errorList = new ArrayList<KBError>();
		changedFlag = false;
		renew();
	}
	
	private void renewChanged()
	{
		changedFlag = true;
		renew();
	}
	
	private void renew()
	{
		coordinate.setCoordinate();
		// An edit can shrink the puzzle or the overlap list and leave sel outside -total to size.
		// For a 2 x 2 puzzle whose four overlap chars drop to one, sel 3 is out of range, so
		// formatSelect is called.
		if ((coordinate.sel < -puzzleData.getTotalNum()) || (coordinate.sel > puzzleData.overlapChar.size()))
			coordinate.formatSelect();
		// adjustPanelSize reads coordinate.wdW, wdH and ovH, so it has to come after
		// setCoordinate.
		adjustPanelSize();
		frame.setTitleString();
	}
	
	/*** 描画 ***/
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Screen painting also draws the selection, the drag target and the hover.
		paintPuzzle(g, true);
	}
	
	/**
	 * For 画像保存 and 印刷: no cursor, drag target or hover.
	 */
	public void paintGraphic(Graphics g)
	{
		paintPuzzle(g, false);
	}
	
	public int print(Graphics g, PageFormat pf, int page)
	{
		Graphics2D	g2;
		Dimension	dim;
		double		scale;
		
		// The whole puzzle fits on page 0, and any later page is refused so that printing stops.
		if (page != 0)
			return (NO_SUCH_PAGE);
		g2 = (Graphics2D)g;
		dim = getPreferredSize();
		// Shrinks the puzzle to fit the imageable area but never enlarges it. An 800 pixel wide
		// puzzle on a 400 point wide area prints at scale 0.5; a small one prints at 1.0.
		scale = Math.min(1.0, Math.min(pf.getImageableWidth() / dim.width, pf.getImageableHeight() / dim.height));
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(scale, scale);
		paintGraphic(g2);
		return (PAGE_EXISTS);
	}
	
	private void paintPuzzle(Graphics g, boolean screen)
	{
		boolean[]	errorWard;
		boolean[]	errorChar;
		int			hover;
		int			n;
		String		text;
		
		errorWard = new boolean[puzzleData.getTotalNum()];
		errorChar = new boolean[puzzleData.overlapChar.size()];
		if (errorViewFlag) {
			for (KBError er : errorList) {
				// Ward error types are even and char types odd, matching ERROR_MESSAGE. So type 4
				// marks wards pos1 and pos2, type 5 marks slots, and a pos2 of -1 marks nothing.
				markError((er.type % 2 == 0) ? errorWard : errorChar, er.pos1);
				markError((er.type % 2 == 0) ? errorWard : errorChar, er.pos2);
			}
		}
		// Overlap numbers start at 1, so hover 0 highlights no cell in image or print output.
		hover = screen ? coordinate.mouseOn : 0;
		for (int t = 0; t < puzzleData.getTotalNum(); t++) {
			for (int c = 0; c < puzzleData.charMax; c++) {
				n = puzzleData.overlapNum[t][c];
				// A place past the ward's end is drawn blank, with a light grey border unless the
				// ward has an error.
				if (n == -1) {
					drawCell(g, coordinate.wdX[t] + c, coordinate.wdY[t], "", 0, Color.WHITE, errorWard[t] ? Color.RED : Color.LIGHT_GRAY);
					continue;
				}
				// Shown characters (n is 0) always show the ward's letter. An overlap cell shows
				// it only in edit mode; in answer mode it shows the answer typed for overlap char
				// n.
				text = ((n == 0) || (mode == 1)) ? puzzleData.ward[t].substring(c, c + 1) : puzzleData.answer.get(n - 1);
				drawCell(g, coordinate.wdX[t] + c, coordinate.wdY[t], text, n,
						(n == 0) ? Color.WHITE : (n == hover) ? HOVER_COLOR : HIDDEN_COLOR, errorWard[t] ? Color.RED : Color.BLACK);
			}
		}
		// Slot o is numbered o + 1 and shows the answer in answer mode, or the overlap char in
		// edit mode.
		for (int o = 0; o < puzzleData.overlapChar.size(); o++) {
			text = (mode == 0) ? puzzleData.answer.get(o) : puzzleData.overlapChar.get(o);
			drawCell(g, coordinate.ovX.get(o), coordinate.ovY.get(o), text, o + 1,
					(o + 1 == hover) ? HOVER_COLOR : Color.WHITE, errorChar[o] ? Color.RED : Color.BLACK);
		}
		// cursorViewFlag can hide the selection frame; the drag target frame is drawn whenever one
		// is set.
		if (screen && cursorViewFlag)
			drawFrame(g, coordinate.sel, Color.BLUE);
		if (screen)
			drawFrame(g, coordinate.moveTo, Color.ORANGE);
	}
	
	private static void markError(boolean[] error, int pos)
	{
		// An error found before the puzzle changed may name a place that is gone.
		if ((pos >= 0) && (pos < error.length))
			error[pos] = true;
	}
	
	/**
	 * A number above 0 marks an overlap char: it stands small in the corner beside the text, or
	 * alone in the middle when the text is empty.
	 */
	private void drawCell(Graphics g, int x, int y, String text, int num, Color back, Color fore)
	{
		FontMetrics	fm;
		int			px;
		int			py;
		
		px = x * cellSize;
		py = y * cellSize;
		g.setColor(back);
		g.fillRect(px, py, cellSize, cellSize);
		g.setColor(fore);
		g.drawRect(px, py, cellSize, cellSize);
		// With cellSize 24, the number is drawn at 8 points in the top left and the text at 16
		// points. Math.max keeps both at least 1 point for tiny cells.
		if ((num > 0) && (text.length() > 0)) {
			g.setFont(new Font(Font.DIALOG, Font.PLAIN, Math.max(cellSize / 3, 1)));
			g.drawString(String.valueOf(num), px + 2, py + g.getFontMetrics().getAscent());
		}
		else if (num > 0)
			text = String.valueOf(num);
		g.setFont(new Font(Font.DIALOG, Font.PLAIN, Math.max(cellSize * 2 / 3, 1)));
		fm = g.getFontMetrics();
		// Centres the text in the cell: a 10 pixel wide glyph in a 24 pixel cell starts 7 pixels
		// in.
		g.drawString(text, px + (cellSize - fm.stringWidth(text)) / 2, py + (cellSize - fm.getHeight()) / 2 + fm.getAscent());
	}
	
	/**
	 * Frames a selection in the sel encoding: a whole ward, or one overlap char slot.
	 */
	private void drawFrame(Graphics g, int s, Color color)
	{
		Graphics2D	g2;
		
		if (s == 0)
			return;
		// Draws on a copy of the graphics so that the thick stroke and the colour do not carry
		// over to later drawing; the copy is disposed at the end.
		g2 = (Graphics2D)g.create();
		g2.setColor(color);
		g2.setStroke(new BasicStroke(3));
		// A ward frame spans charMax cells whatever the ward's length; a slot frame is one cell.
		if (s < 0)
			g2.drawRect(coordinate.wdX[-s - 1] * cellSize, coordinate.wdY[-s - 1] * cellSize, puzzleData.charMax * cellSize, cellSize);
		else
			g2.drawRect(coordinate.ovX.get(s - 1) * cellSize, coordinate.ovY.get(s - 1) * cellSize, cellSize, cellSize);
		g2.dispose();
	}
	
	/*** MouseListener, MouseMotionListener ***/
	private int cell(int pixel)
	{
		// floorDiv keeps pixels left of or above the panel negative: -5 at cellSize 24 gives cell
		// -1, where plain division would give cell 0.
		return (Math.floorDiv(pixel, cellSize));
	}
	
	public void mousePressed(MouseEvent e)
	{
		coordinate.setSelect(cell(e.getX()), cell(e.getY()));
		// Taking focus lets key presses reach this panel after a click.
		requestFocusInWindow();
		repaint();
	}
	
	public void mouseDragged(MouseEvent e)
	{
		coordinate.mouseDrag(cell(e.getX()), cell(e.getY()));
		repaint();
	}
	
	/**
	 * In edit mode the dragged ward or overlap char moves to the target; never in answer mode.
	 */
	public void mouseReleased(MouseEvent e)
	{
		int		from;
		int		to;
		
		from = coordinate.sel;
		to = coordinate.moveTo;
		// Only a real move in edit mode changes the data, with from and to both read in the sel
		// encoding. shiftSelect runs after the move so the selection can follow it, and
		// renewChanged marks the change.
		if ((mode == 1) && (to != 0) && (to != from)) {
			if (from < 0)
				puzzleData.moveWard(-from - 1, -to - 1);
			else
				puzzleData.moveOverlapChar(from - 1, to - 1);
			coordinate.shiftSelect();
			renewChanged();
		}
		// The target is cleared on every release, whether anything moved or not, so its orange
		// frame disappears.
		coordinate.resetMoveTo();
		repaint();
	}
	
	public void mouseMoved(MouseEvent e)
	{
		coordinate.mouseMove(cell(e.getX()), cell(e.getY()));
		repaint();
	}
	
	public void mouseExited(MouseEvent e)
	{
		// Passes cell (-1, -1), which no pointer inside the panel can reach.
		coordinate.mouseMove(-1, -1);
		repaint();
	}
	
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	
	/*** KeyListener ***/
	public void keyPressed(KeyEvent e)
	{
		int		sel;
		String	str;
		
		sel = coordinate.sel;
		// Arrow keys and Tab only move the selection. Tab reaches this listener because the
		// constructor turned off focus traversal keys.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP:
			coordinate.up();
			break;
		case KeyEvent.VK_DOWN:
			coordinate.down();
			break;
		case KeyEvent.VK_LEFT:
			coordinate.left();
			break;
		case KeyEvent.VK_RIGHT:
			coordinate.right();
			break;
		case KeyEvent.VK_TAB:
			coordinate.changeSelectArea();
			break;
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_DELETE:
			// In edit mode this trims the last character of the selected ward; setWard keeps any
			// overlap char the ward loses. In answer mode it empties the selected slot's answer.
			// Any other combination does nothing.
			if ((mode == 1) && (sel < 0) && (puzzleData.ward[-sel - 1].length() > 0)) {
				str = puzzleData.ward[-sel - 1];
				puzzleData.setWard(-sel - 1, str.substring(0, str.length() - 1));
				renewChanged();
			}
			else if ((mode == 0) && (sel > 0)) {
				puzzleData.setAnswer(sel - 1, "");
				renewChanged();
			}
			break;
		default:
			// Other keys change nothing and skip the repaint.
			return;
		}
		repaint();
	}
	
	public void keyTyped(KeyEvent e)
	{
		int		sel;
		char	ch;
		
		sel = coordinate.sel;
		ch = e.getKeyChar();
		// Alt with a key is a menu mnemonic (AltGr comes as Ctrl+Alt).
		if (Character.isISOControl(ch) || (ch == KeyEvent.CHAR_UNDEFINED) || (e.isAltDown() && !e.isControlDown()))
			return;
		// In edit mode the character is appended only while the ward is shorter than charMax. With
		// charMax 4, typing six characters keeps the first four.
		if ((mode == 1) && (sel < 0) && (puzzleData.ward[-sel - 1].length() < puzzleData.charMax)) {
			puzzleData.setWard(-sel - 1, puzzleData.ward[-sel - 1] + ch);
			renewChanged();
		}
		else if ((mode == 0) && (sel > 0)) {
			// In answer mode the slot's answer becomes this one character; the repaint comes
			// through renew's adjustPanelSize.
			puzzleData.setAnswer(sel - 1, String.valueOf(ch));
			renewChanged();
		}
	}
	
	public void keyReleased(KeyEvent e) {}
}
