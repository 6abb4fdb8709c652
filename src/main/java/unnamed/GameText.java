/*
 * Loads a text resource of key=value lines into static fields and builds an SMS text from them.
 * loadSms reads and decodes the file (UTF-8 after a byte order mark, otherwise ISO8859-1), strips
 * carriage returns and looks up each key. loadSubChannels stores a second file's raw text, which
 * buildSmsContent appends. Missing files, missing keys and bad numbers give null or 0 rather than
 * exceptions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class GameText {
	public static String addMenuLabel;
	public static String gameUrl;
	public static String[] logo;
	public static short[] logoTime;
	public static String infoText;
	/**
	 * 1 selects the built message in buildSmsContent; any other value uses the first smsCommand.
	 */
	public static byte mode;
	public static String[] smsCommand;
	public static String smsPrefix;
	public static String smsPhoneNum;
	public static String smsMsg;
	public static String gameId;
	public static String channelId;
	/**
	 * Raw text of the sub-channel file, carriage returns kept, appended as it is.
	 */
	public static String extraData;

	/**
	 * When the about text has more than two non-empty lines it is rebuilt from the first three,
	 * which also drops blank lines; shorter text is kept as it is.
	 */
	public static void loadSms(String resourcePath) {
		String config = dropCarriageReturns(readTextFile(resourcePath));
		addMenuLabel = getValue(config, "addMenu");
		gameUrl = getValue(config, "addMenuLink");
		logo = getValues(config, "logo");
		logoTime = getShortValues(config, "logoTime");
		infoText = getSection(config, "aboutus:", "aboutusEnd");
		String[] lines = splitString(infoText, "\n");
		if (lines != null && lines.length > 2) {
			infoText = new StringBuffer().append(lines[0]).append("\n").append(lines[1]).append("\n").append(lines[2]).toString();
		}
		mode = getByteValue(config, "mode");
		smsCommand = getValues(config, "smsCommand");
		smsPrefix = getValue(config, "smsPrefix");
		smsPhoneNum = getValue(config, "smsPhoneNum");
		smsMsg = getValue(config, "smsMsg");
		gameId = getValue(config, "gameId");
		channelId = getValue(config, "channelId");
		System.out.println(new StringBuffer().append("addMenu=").append(addMenuLabel).toString());
		System.out.println(new StringBuffer().append("addMenuLink=").append(gameUrl).toString());
		System.out.println(new StringBuffer().append("logo=").append(logo).toString());
		System.out.println(new StringBuffer().append("logoTime=").append(logoTime).toString());
		System.out.println(new StringBuffer().append("aboutus=").append(infoText).toString());
		System.out.println(new StringBuffer().append("mode=").append(mode).toString());
		System.out.println(new StringBuffer().append("smsCommand=").append(smsCommand).toString());
		System.out.println(new StringBuffer().append("smsPhoneNum=").append(smsPhoneNum).toString());
	}

	public static void loadSubChannels(String extraPath) {
		try {
			extraData = readTextFile(extraPath);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * In mode 1 the text is smsPrefix, D, gameId, channelId and fixed parts, then a two-digit code
	 * for fee 1, 2 or 3 (any other fee adds none), then extraData if it was loaded. A null field
	 * appends the text null, as StringBuffer does. Otherwise the result is the first smsCommand,
	 * or null when that key was missing.
	 */
	public static String buildSmsContent(byte fee) {
		String content = null;
		if (mode == 1) {
			StringBuffer builder = new StringBuffer();
			builder.append(smsPrefix);
			builder.append("D");
			builder.append(gameId);
			builder.append(channelId);
			builder.append("10");
			builder.append("S");
			if (fee == 1) {
				builder.append("10");
			}

			if (fee == 2) {
				builder.append("02");
			}

			if (fee == 3) {
				builder.append("06");
			}

			builder.append("00");
			if (extraData != null) {
				builder.append(extraData);
			}

			content = builder.toString();
		} else if (smsCommand != null) {
			content = smsCommand[0];
		}

		return content;
	}

	/**
	 * Returns null for an empty path or a missing resource.
	 */
	private static String readTextFile(String resourcePath) {
		if (resourcePath == null || resourcePath.equals("")) {
			return null;
		}

		byte[] buffer = readResourceBytes(resourcePath);
		if (buffer == null) {
			System.out.println(new StringBuffer().append(resourcePath).append("文件不存在").toString());
			return null;
		} 

		String content = null;
		// EF BB BF is the UTF-8 byte order mark; the text starts after it
		if (buffer.length > 3 && buffer[0] == -17 && buffer[1] == -69 && buffer[2] == -65) {
			try {
				content = new String(buffer, 3, buffer.length - 3, "UTF-8");
			} catch (UnsupportedEncodingException exp) {
				exp.printStackTrace();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		} else {
			try {
				// Without the mark, each byte becomes one character.
				content = new String(buffer, "ISO8859-1");
			} catch (UnsupportedEncodingException exp) {
				exp.printStackTrace();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}

		return content;
	}

	// Lines may end in "\r\n" or "\n"; without the '\r' both split on "\n".
	private static String dropCarriageReturns(String content) {
		if (content == null) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < content.length(); ++i) {
			if (content.charAt(i) != '\r') {
				buffer.append(content.charAt(i));
			}
		}

		return buffer.toString();
	}

	/**
	 * When available() reports no size, the stream is read to its end in 4096-byte chunks;
	 * otherwise exactly that many bytes are read. The stream is closed on every path.
	 */
	private static byte[] readResourceBytes(String resourcePath) {
		if (resourcePath == null || resourcePath.equals("")) {
			return null;
		}

		byte[] resourceBytes = null;
		InputStream inputStream = null;

		try {
			inputStream = new GameText().getClass().getResourceAsStream(resourcePath);
			if (inputStream == null) {
				return null;
			}
			int available;
			if ((available = inputStream.available()) <= 0) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] tempBuffer = new byte[4096];

				int bytesRead;
				while ((bytesRead = inputStream.read(tempBuffer)) != -1) {
					outputStream.write(tempBuffer, 0, bytesRead);
				}

				resourceBytes = outputStream.toByteArray();
			} else {
				resourceBytes = new byte[available];
				new DataInputStream(inputStream).readFully(resourceBytes);
			}
		} catch (IOException exp) {
			exp.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException exp) {
				exp.printStackTrace();
			}
		}

		return resourceBytes;
	}

	/**
	 * Returns the rest of the first line that starts with the key followed by =, so mode=1 gives
	 * 1; the = keeps addMenu from matching an addMenuLink line. An empty value gives the empty
	 * string, and a missing key gives null.
	 */
	private static String getValue(String content, String keyName) {
		if (content == null || keyName == null || content.equals("") || keyName.equals("")) {
			return null;
		}

		String[] lines = splitString(content, "\n");

		for (int i = 0; lines != null && i < lines.length; ++i) {
			if (lines[i] != null && !lines[i].equals("") && lines[i].startsWith(new StringBuffer().append(keyName).append("=").toString())) {
				return lines[i].substring(new StringBuffer().append(keyName).append("=").toString().length());
			}
		}

		return null;
	}

	/**
	 * Comma-separated values with empty items dropped; null when the key is missing.
	 */
	private static String[] getValues(String content, String keyName) {
		return splitString(getValue(content, keyName), ",");
	}

	private static short[] getShortValues(String content, String keyName) {
		return splitShorts(getValue(content, keyName), ",");
	}

	private static byte getByteValue(String content, String keyName) {
		return parseByteValue(getValue(content, keyName));
	}

	/**
	 * Returns the text between the first startTag and the next endTag after it; a missing start or
	 * end tag gives null, and a null endTag gives the whole rest. The end tag is searched from
	 * where the start tag begins, not where it ends.
	 */
	private static String getSection(String content, String startTag, String endTag) {
		if (content == null || content.equals("")) {
			return null;
		}

		int index = 0;
		int startPos = 0;
		if (startTag != null) {
			startPos = content.indexOf(startTag);
		}

		if (startPos > -1) {
			if (endTag == null) {
				if (startTag != null) {
					return content.substring(startPos + startTag.length());
				}

				return content;
			}

			index = content.indexOf(endTag, startPos);
			if (index > -1) {
				if (startTag != null) {
					return content.substring(startPos + startTag.length(), index);
				}

				return content.substring(0, index);
			}
		}

		return null;
	}

	/**
	 * Empty pieces are skipped, so a,,b gives a and b, and text with no pieces gives null rather
	 * than an empty array. The array grows by one copy per piece.
	 */
	private static String[] splitString(String content, String delimiter) {
		if (content == null || delimiter == null) {
			return null;
		}

		int start = 0;
		String[] result = null;

		while (start < content.length()) {
			int index;
			if ((index = content.indexOf(delimiter, start)) != -1) {
				if (!content.substring(start, index).equals("")) {
					if (result == null) {
						result = new String[1];
					} else {
						String[] newResult;
						System.arraycopy(result, 0, newResult = new String[result.length + 1], 0, result.length);
						result = newResult;
					}

					result[result.length - 1] = content.substring(start, index);
				}

				start = index + delimiter.length();
			} else {
				if (!content.substring(start).equals("")) {
					if (result == null) {
						result = new String[1];
					} else {
						String[] newResult;
						System.arraycopy(result, 0, newResult = new String[result.length + 1], 0, result.length);
						result = newResult;
					}

					result[result.length - 1] = content.substring(start);
				}
				break;
			}
		}

		return result;
	}

	private static int[] splitInts(String content, String delimiter) {
		if (content == null || content.equals("")) {
			return null;
		}

		String[] values = splitString(content, delimiter);
		int[] intValues = null;
		if (values != null) {
			intValues = new int[values.length];

			for (int i = 0; i < values.length; ++i) {
				intValues[i] = parseIntValue(values[i]);
			}
		}

		return intValues;
	}

	/**
	 * The cast keeps the low 16 bits, so 70000 becomes 4464.
	 */
	private static short[] splitShorts(String content, String delimiter) {
		short[] shortValues = null;
		int[] intValues;
		if ((intValues = splitInts(content, delimiter)) != null) {
			shortValues = new short[intValues.length];

			for (int i = 0; i < intValues.length; ++i) {
				shortValues[i] = (short)intValues[i];
			}
		}

		return shortValues;
	}

	/**
	 * A 0x or 0X prefix means hexadecimal, so 0x1F gives 31; anything unparsable is printed and
	 * gives 0.
	 */
	private static int parseIntValue(String content) {
		if (content == null || content.equals("")) {
			return 0;
		}

		int result = 0;

		try {
			if (!content.startsWith("0x") && !content.startsWith("0X")) {
				result = Integer.parseInt(content);
			} else {
				result = Integer.parseInt(content.substring(2), 16);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return result;
	}

	/**
	 * Values must fit -128 to 127, so 0xFF (255) fails and gives 0.
	 */
	private static byte parseByteValue(String content) {
		if (content == null || content.equals("")) {
			return 0;
		}

		byte result = 0;

		try {
			if (!content.startsWith("0x") && !content.startsWith("0X")) {
				result = Byte.parseByte(content);
			} else {
				result = Byte.parseByte(content.substring(2), 16);
			}
		} catch (Exception exp) {
			// an unparsable value leaves 0
		}

		return result;
	}
}
