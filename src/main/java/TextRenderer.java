/*
 * Draws the game's strings in one font and colour from a per-language table that readLines loads.
 * setLanguage must run before any lookup by id; wrap breaks long texts into lines that fit a
 * width, at spaces and at the two-character backslash-n marker, for textHeight and drawScrollText.
 * All drawing goes through the shared BaseScreen.graphics, and time builds the minutes:seconds
 * text that Stage's digit strip also uses.
 */
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's strings by id. Each language has its own table, /text/NAME + language + .txt:
 * one string a line, the first line being id 0, with \n standing for a line break.
 */
public final class TextRenderer {
	private final String name;
	private final Font font;
	private final int color;
	private String[] table;

	public TextRenderer(String name, Font font, int color) {
		this.name = name;
		this.font = font;
		this.color = color;
	}

	/** Takes the table of a language, 0..4. */
	public void setLanguage(int language) {
		table = readLines("/text/" + name + language + ".txt");
	}

	/** The lines of a UTF-8 text resource; none where it is missing. */
	public static String[] readLines(String resource) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		try {
			InputStreamReader in = new InputStreamReader(TextRenderer.class.getResourceAsStream(resource), "UTF-8");
			for (int c = in.read(); c != -1; c = in.read()) {
				// Lines split on newline with every carriage return dropped, so CRLF files read
				// the same.
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r')
					line.append((char) c);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("text " + resource + " " + e);
		}
		// The text after the last newline is always added, so a file ending in a newline gives an
		// empty last line and a failed read still returns one line.
		lines.addElement(line.toString());
		String[] table = new String[lines.size()];
		lines.copyInto(table);
		return table;
	}

	public int textWidth(int id) {
		// id must lie within the table, or the array index fails.
		return font.stringWidth(table[id]);
	}

	public void drawText(int id, int x, int y) {
		draw(table[id], x, y);
	}

	/** A time of ms milliseconds as minutes:seconds. */
	public void drawNumber(int ms, int x, int y) {
		// Worked: 605000 ms is 10 minutes and 5 seconds, drawn 10:05.
		drawTime(ms / 60000, ms / 1000 % 60, x, y);
	}

	public void drawTime(int minutes, int seconds, int x, int y) {
		draw(time(minutes, seconds), x, y);
	}

	/** minutes:seconds, the seconds in two digits. */
	public static String time(int minutes, int seconds) {
		// Minutes are not padded: (0, 7) gives 0:07, (12, 30) 12:30.
		return minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}

	/** The height of the text wrapped to the screen width less a margin of x on each side. */
	public int textHeight(int id, int x) {
		return wrap(table[id], Game.width - 2 * x).size() * font.getHeight();
	}

	/**
	 * Draws the text wrapped between the margins x, from line offset on, in the lines that fit
	 * between top and bottom. Returns whether the end of the text is in view.
	 */
	public boolean drawScrollText(int id, int x, int top, int bottom, int offset) {
		Vector lines = wrap(table[id], Game.width - 2 * x);
		// Only whole rows count; a part-row left at the bottom stays blank.
		int rows = (bottom - top) / font.getHeight();
		for (int i = 0; i < rows && offset + i < lines.size(); i++)
			draw((String) lines.elementAt(offset + i), x, top + i * font.getHeight());
		// Worked: 10 lines in 4 rows count as at their end from offset 6 on.
		return offset + rows >= lines.size();
	}

	private Vector wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = start;
			// The marker is the two characters backslash and n in the text, not a newline, hence
			// the skip of 2 below.
			int lineBreak = text.indexOf("\\n", start);
			int stop = (lineBreak < 0) ? text.length() : lineBreak;
			// Take whole words while they fit; a word wider than the line goes on its own.
			while (end < stop) {
				int space = text.indexOf(' ', end + 1);
				int next = (space < 0 || space > stop) ? stop : space;
				// end > start keeps the first word even when it alone is too wide, so every line
				// moves start forward.
				if (end > start && font.substringWidth(text, start, next - start) > width)
					break;
				end = next;
			}
			// trim drops spaces left at either end, such as doubled ones.
			lines.addElement(text.substring(start, end).trim());
			// Worked: for "one two" followed by the marker at 7 and "three", the first line ends
			// at the marker and the next starts at 9; a line ended at a space starts just after
			// it.
			start = (end == lineBreak) ? end + 2 : end + 1;
		}
		return lines;
	}

	private void draw(String text, int x, int y) {
		// Font and colour are set on every draw because both renderers share one Graphics.
		BaseScreen.graphics.setFont(font);
		BaseScreen.graphics.setColor(color);
		BaseScreen.graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
