/*
 * Implements the app's built-in script commands: evaluateCommand dispatches on a command name to
 * dialogs, logic, comparisons, property access, string functions, screen-size classes and a code
 * check, returning a string or null. Every call stores its arguments in currentArgs so
 * getArgOrDefault can resolve them by index; nested calls from buildCode and computeSeed overwrite
 * that shared state. Value arguments pass through the midlet's resolve, while action arguments
 * mostly go unresolved to runAction. executeScript reads a line-based script and runs each
 * assembled command through the midlet.
 */
package app.ui;

import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.io.PushRegistry;

import belvovik.AmuzeshAshpaziV1;

import org.microemu.android.util.Workarounds;

public class StandardCommands {

	AmuzeshAshpaziV1 midlet;

	public StandardCommands(AmuzeshAshpaziV1 midlet) {
		this.midlet = midlet;
	}

	/**
	 * Arguments of the latest evaluateCommand call; any later call, nested ones included, replaces
	 * them.
	 */
	private String[] currentArgs;

	/**
	 * Resolves the argument at index, or returns def unresolved when no arguments are set or the
	 * index is past the end.
	 */
	public String getArgOrDefault(int index, String def) {
		if (currentArgs != null && currentArgs.length > index) {
			return midlet.resolve(currentArgs[index]);
		}
		return def;
	}

	/**
	 * Runs the script at the resolved args[0]; any exception stops it and is logged, and the
	 * stream is closed in the finally block.
	 */
	public void executeScript(String[] args) {
		UrlResource url = new UrlResource(midlet.resolve(args[0]));
		InputStream in = null;
		try {
			in = url.openInputStream();
			if (in != null) {
				LineReader reader = new LineReader(in, "UTF-8");
				String command = "";
				while (true) {
					String action = reader.readLine();
					if (action == null) {
						break;
					}
					action = action.trim();
					// Blank lines and lines starting with # are skipped; trimming first means
					// indented comments are skipped too.
					if (action.length() > 0 && action.charAt(0) != '#') {
						command += action;
						// A trailing underscore joins a line to the next with the underscore
						// dropped; lines "a:b_" and "c" run as "a:bc".
						if (command.charAt(command.length() - 1) != '_') {
							//fill the parameters
							for (int i = 1; i < args.length; i++) {
								// Substitution runs on the joined command, so args[1] replaces
								// @@script_param1@@ and so on.
								command = TextUtils.replace(command, "@@script_param" + i + "@@", midlet.resolve(args[i]));
							}
							midlet.runAction(command);
							// Cleared so the next command starts empty.
							command = "";
						} else {
							command = command.substring(0, command.length() - 1);
						}
					}
				}
			} else {
				System.out.println("Address not found: " + args[0]);
			}
		} catch (Exception ex) {
			Log.error("StandardCommnads", "Error in execute script", ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}

	}

	/**
	 * Shows args[0] in a timed popup; args[1] gives seconds, default 4, so "10" yields 10000 ms.
	 * Empty args show nothing.
	 */
	private void showMessage(String[] args) {
		if (args.length > 0) {
			int wait = 4;
			if (args.length > 1) {
				wait = TextUtils.parseInt(midlet.resolve(args[1]));
			}
			PopupDialog messageBox = new PopupDialog(midlet.resolve(args[0]), (wait * 1000));
			messageBox.showOn(midlet.getPageView());
		}
	}

	/**
	 * Args are text, first label, optional second label, where an empty one gives a single button,
	 * then the unresolved actions for each button. Fewer than two args shows nothing.
	 */
	private void showChoice(String[] args) {
		if (args.length > 1) {
			String text = midlet.resolve(args[0]);
			String button1 = midlet.resolve(args[1]);
			String button2 = null;
			if (args.length > 2 && args[2].length() > 0) {
				button2 = midlet.resolve(args[2]);
			}
			String action1 = null;
			if (args.length > 3) {
				action1 = args[3];
			}
			String action2 = null;
			if (args.length > 4) {
				action2 = args[4];
			}

			PopupDialog messageBox = new PopupDialog(text, button1, button2);
			messageBox.showOn(midlet.getPageView());
			messageBox.addListener(new ButtonListener(this, button1, action1, button2, action2));
		}
	}

	/**
	 * Shows a buttonless popup with params[0] and hands it and the params to a WaitThread started
	 * at once.
	 */
	private void showWaitMessage(String[] params) throws WrappedException {
		String text = midlet.resolve(params[0]);
		PopupDialog messageBox = new PopupDialog(text, null, null);
		messageBox.showOn(midlet.getPageView());
		new WaitThread(this, params, messageBox).start();
	}

	/**
	 * Returns the byte count of the resource at the resolved params[0] as text; no params, null
	 * data or any logged failure give "0".
	 */
	public String getContentLength(String[] params) {
		if (params.length > 0) {
			try {
				UrlResource url = new UrlResource(midlet.resolve(params[0]));
				byte[] data = url.getData();
				return data == null ? "0" : Integer.toString(data.length);
			} catch (Exception ex) {
				Log.error("StandardCommnads", "getContentLength", ex);
			}
		}
		return "0";
	}

	/**
	 * Packs six bytes whose low nibbles are successive 4-bit groups of the character sum, lowest
	 * first, and whose high nibbles are random, so only the low nibbles repeat between calls. For
	 * {"A"} the sum is 65, 0x41, giving low nibbles 1, 4, 0, 0, 0, 0.
	 */
	public long makeChecksum(String[] values) {

		// make sum
		long sum = 0;
		for (int i = 0; i < values.length; i++) {
			char[] chs = values[i].toCharArray();
			for (int j = 0; j < chs.length; j++) {
				sum += chs[j];
			}
		}
		// generate noise part
		Random rand = new Random();
		long result = 0;
		for (int i = 0; i < 6; i++) {
			int ring = (int) (0x0F & sum);

			sum = sum >> 4;
			ring |= ((rand.nextInt() & 0x0F) << 4);
			// Earlier bytes shift left, so the lowest nibble of the sum ends in the top byte of
			// the 48-bit result.
			result = ((result << 8) | ring);
		}

		return result;

	}

	/**
	 * Registers the resolved params[0] for this MIDlet class with the filter in params[1], or *
	 * when missing or empty, then runs params[2]. A SecurityException runs params[4], any other
	 * failure params[3]; both are logged.
	 */
	public void addPushRegistration(String[] params) {
		try {
			String address = midlet.resolve(params[0]);
			String filter;
			if (params.length > 1 && params[1].length() > 0) {
				filter = midlet.resolve(params[1]);
			} else {
				filter = "*";
			}
			PushRegistry.registerConnection(address, AmuzeshAshpaziV1.class.getName(), filter);
			if (params.length > 2) {
				midlet.runAction(params[2]);
			}
		} catch (SecurityException ex) {
			if (params.length > 4) {
				try {
					midlet.runAction(params[4]);
				} catch (WrappedException ex2) {
					ex2.printStackTrace();
				}
			}
			Log.error("StandardCommnads", "Error in add push", ex);
		} catch (Exception ex) {
			if (params.length > 3) {
				try {
					midlet.runAction(params[3]);
				} catch (WrappedException ex2) {
					ex2.printStackTrace();
				}
			}
			Log.error("StandardCommnads", "Error in add push", ex);
		}

	}


	/**
	 * Handles only str_ commands; any other cmd or unknown suffix yields null.
	 */
	public String callStringFunction(String cmd, String[] params) throws WrappedException {
		if (cmd == null || !cmd.startsWith("str_")) {
			return null;
		}
		String scmd = cmd.substring(4);
		if ("len".equals(scmd)) {
			return Integer.toString((midlet.resolve(params[0])).length());
		} else if ("load".equals(scmd)) {
			try {
				UrlResource url = new UrlResource(midlet.resolve(params[0]));
				byte[] bytes = url.getData();
				return TextUtils.toString(bytes);
			} catch (Exception ex) {
				Log.error("StandardCommnads", "Error in str_load", ex);
				throw new WrappedException(ex);
			}
		} else if ("encode".equals(scmd)) {
			// Escapes params[0] as given, without resolving it.
			return midlet.escape(params[0]);
		} else if ("contains".equals(scmd)) {
			// Case-insensitive and true if any later argument occurs in the first: "Hello", "xy",
			// "ELL" gives true.
			if (params.length > 1) {
				String str = midlet.resolve(params[0]).toLowerCase();
				for (int i = 1; i < params.length; i++) {
					String subStr = midlet.resolve(params[i]).toLowerCase();
					if (str.indexOf(subStr) > -1) {
						return "true";
					}
				}
			}
			return "false";
		} else if ("replace".equals(scmd)) {
			String text = midlet.resolve(params[0]);
			// Applies from/to pairs in order, so params should be the text followed by whole
			// pairs.
			for (int i = 1; i < params.length; i += 2) {
				String from = midlet.resolve(params[i]);
				String to = midlet.resolve(params[i + 1]);
				text = TextUtils.replace(text, from, to);
			}
			return text;
		} else if ("pad".equals(scmd)) {
			String text = midlet.resolve(params[0]);
			int len = TextUtils.parseInt(midlet.resolve(params[1]));
			String c = midlet.resolve(params[2]);
			// Prepends c until the length reaches len: "7", 3, "0" gives "007", while "7", 4, "ab"
			// gives "abab7".
			while (text.length() < len) {
				text = c + text;
			}
			return text;
		}
		return null;
	}

	public String checkFeature(String cmd, String[] params) {
		String result;
		// No params answer true; with a name, only bluetooth or location can be true, when the
		// platform reports that API.
		if (params.length > 0) {
			String name = midlet.resolve(params[0]);
			if ("bluetooth".equals(name)) {
				result = PlatformLoader.hasBluetoothApi() ? "true" : "false";
			} else if ("location".equals(name)) {
				result = PlatformLoader.hasLocationApi() ? "true" : "false";
			} else {
				result = "false";
			}

		} else {
			result = "true";
		}
		return result;
	}


	/**
	 * Gathers name, version, platform, time zone ID, touch support and screen size into a
	 * PropertyStore and returns its text form.
	 */
	private String buildAppInfo() {
		PropertyStore reg = new PropertyStore();
		reg.setProperty("name", midlet.getAppProperty("MIDlet-Name"));
		reg.setProperty("version", midlet.getAppProperty("MIDlet-Version"));
		reg.setProperty("platform", PlatformLoader.getPlatformName());
		reg.setProperty("zone", TimeZone.getDefault().getID());
		reg.setProperty("touch", PlatformLoader.getPlatform().isTouchSupported() ? "true" : "false");
		reg.setProperty("screen", PlatformLoader.getPlatform().getScreenSize().toString());
		return reg.toText();
	}

	private long mixStep1(long value) {
		// Right shift by one, then XOR with a fixed mask.
		return (value >> 1) ^ (0x00000079e0c98397L);
	}

	private long mixStep2(long value) {
		// Right shift by two, times 3, keeping only the bits of a fixed mask.
		return ((value >> 2) * 3) & (0x000000008bce7a49L);
	}

	private long diffMagnitude(long value1, long value2) {
		long value = Math.abs(value1 ^ value2);
		// Halves until at most 1000000; 3000000 becomes 1500000, then 750000.
		while (value > 1000000) {
			value = value >> 1;
		}
		return value;
	}

	/**
	 * Joins "1", the archive property named by a decoded constant, the computeSeed value and a
	 * stored id. With property "42", seed 1234 and id 5000000 the code is "14212345000000".
	 */
	private String buildCode() {
		String marketCode = evaluateCommand("p", new String[]{Base64.decodeText("YXJjaGl2ZV9tYXJrZXRfY29kZQ==")});
		String appCode = Integer.toString(computeSeed());

		String start = marketCode + appCode;

		String marketId;
		// The stored key comes from Base64-encoding a constant; the id is made once and reused
		// after that.
		String id = LanguageProperties.getInstance().getValue(marketId = Base64.encodeText("bWpmYWNlX3Jj"));
		if (id == null || id.length() == 0) {
			//generate new id
			id = Integer.toString(new Random().nextInt(8999999) + 1000000);
			LanguageProperties.getInstance().setValue(marketId, id);
		}

		return "1" + start + Workarounds.parseLong(id);
	}

	/**
	 * Sums the characters of MIDlet name, vendor, version and platform name, with null counting as
	 * 0, then halves until below 9345: 20000 becomes 10000, then 5000.
	 */
	private int computeSeed() {
		String[] values = new String[]{
			evaluateCommand("midlet", new String[]{"name"}),
			evaluateCommand("midlet", new String[]{"vendor"}),
			evaluateCommand("midlet", new String[]{"version"}),
			PlatformLoader.getPlatformName()
		};

		int result = 0;

		for (int i = 0; i < values.length; i++) {
			result += sumChars(values[i]);
		}

		//reduce
		while (result >= 9345) {
			result = result >> 1;
		}
		return result;
	}

	private int sumChars(String data) {
		int sum = 0;
		if (data != null) {
			char[] chars = data.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				sum += chars[i];
			}
		}
		return sum;
	}
	
	public String evaluateCommand(String cmd, String[] params) {
		// Stored before dispatch so getArgOrDefault in the branches reads this call's arguments.
		currentArgs = params;

		String result = null;
		LanguageProperties lang = LanguageProperties.getInstance();
		if ("message1".equals(cmd)) {
			showMessage(params);
		} else if ("message2".equals(cmd)) {
			showChoice(params);
		} else if ("message3".equals(cmd)) {
			showWaitMessage(params);
		} else if ("trace".equals(cmd)) {
			for (int i = 0; i < params.length; i++) {
				System.out.println(i + ": " + midlet.resolve(params[i]));
				System.out.println();
			}
		} else if ("midlet".equals(cmd)) {
			// name, vendor and version map to MIDlet-* attributes; any other value is used as the
			// attribute name itself.
			if (params.length > 0) {
				String type = getArgOrDefault(0, "");
				if ("name".equals(type)) {
					result = midlet.getAppProperty("MIDlet-Name");
				} else if ("vendor".equals(type)) {
					result = midlet.getAppProperty("MIDlet-Vendor");
				} else if ("version".equals(type)) {
					result = midlet.getAppProperty("MIDlet-Version");
				} else {
					result = midlet.getAppProperty(type);
				}
			}
		} else if ("touchsupport".equals(cmd)) {
			result = PlatformLoader.getPlatform().isTouchSupported() ?"true":"false";
		} else if ("if".equals(cmd)) {
			// c:if:$this$:true:greenAction:redAction
			if (params.length > 1) {
				String value = getArgOrDefault(0, null);
				String compare = getArgOrDefault(1, null);
				if (value != null && value.equals(compare)) {
					result = getArgOrDefault(2, "true");
				} else {
					result = getArgOrDefault(3, "false");
				}
			}
		} else if ("or".equals(cmd)) {
			// Only the first two args count, and both are needed.
			if (params.length > 1) {
				result = "false";
				try {
					String arg1 = getArgOrDefault(0, null);
					String arg2 = getArgOrDefault(1, null);
					if ("true".equals(arg1) || "true".equals(arg2)) {
						result = "true";
					} else {
						result = "false";
					}
				} catch (Exception ex) {
				}
			}
		} else if ("and".equals(cmd)) {
			// true only if every resolved arg equals "true"; no args give null.
			if (params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					String value = midlet.resolve(params[i]);
					if (!"true".equals(value)) {
						result = "false";
						break;
					}
				}
				if (result == null) {
					result = "true";
				}
			}
		} else if ("not".equals(cmd)) {
			// Anything but "true", including no args, gives "true".
			if (params.length > 0) {
				String value = midlet.resolve(params[0]);
				if ("true".equals(value)) {
					result = "false";
				} else if ("false".equals(value)) {
					result = "true";
				} else {
					result = "true";
				}
			} else {
				result = "true";
			}
		} else if ("smaller".equals(cmd)) {
			// The four comparisons share one shape: toInt operands, optional resolved results in
			// params[2] and params[3]. smaller:3:5:yes:no gives yes.
			if (params.length > 1) {
				int a = midlet.toInt(params[0]);
				int b = midlet.toInt(params[1]);
				if (a < b) {
					result = (params.length > 2) ? midlet.resolve(params[2]) : "true";
				} else {
					result = (params.length > 3) ? midlet.resolve(params[3]) : "false";
				}
			}
		} else if ("esmaller".equals(cmd)) {
			if (params.length > 1) {
				int a = midlet.toInt(params[0]);
				int b = midlet.toInt(params[1]);
				if (a <= b) {
					result = (params.length > 2) ? midlet.resolve(params[2]) : "true";
				} else {
					result = (params.length > 3) ? midlet.resolve(params[3]) : "false";
				}
			}
		} else if ("larger".equals(cmd)) {
			if (params.length > 1) {
				int a = midlet.toInt(params[0]);
				int b = midlet.toInt(params[1]);
				if (a > b) {
					result = (params.length > 2) ? midlet.resolve(params[2]) : "true";
				} else {
					result = (params.length > 3) ? midlet.resolve(params[3]) : "false";
				}
			}
		} else if ("elarger".equals(cmd)) {
			if (params.length > 1) {
				int a = midlet.toInt(params[0]);
				int b = midlet.toInt(params[1]);
				if (a >= b) {
					result = (params.length > 2) ? midlet.resolve(params[2]) : "true";
				} else {
					result = (params.length > 3) ? midlet.resolve(params[3]) : "false";
				}
			}
		} else if ("size".equals(cmd)) {
			int width = midlet.getCanvas().getWidth();
			int height = midlet.getCanvas().getHeight();

			// Uses width plus height: 240x320 sums to 560, which is not above 560, so it is
			// medium.
			if ((width + height) <= 396) {
				result = "small";
			} else if ((width + height) > 560) {
				result = "large";
			} else {
				result = "medium";
			}

		} else if ("size-width".equals(cmd)) {
			int width = midlet.getCanvas().getWidth();
			// Below 240 small, 360 and up large.
			if (width < 240) {
				result = "small";
			} else if (width >= 360) {
				result = "large";
			} else {
				result = "medium";
			}
		} else if ("size-height".equals(cmd)) {
			int height = midlet.getCanvas().getHeight();
			// Below 320 small, 480 and up large.
			if (height < 320) {
				result = "small";
			} else if (height >= 480) {
				result = "large";
			} else {
				result = "medium";
			}
		} else if (cmd.startsWith("str_")) {
			result = callStringFunction(cmd, params);
		} else if ("content_len".equals(cmd)) {
			result = getContentLength(params);
		} else if ("bundle".equals(cmd)) {
			if (params.length > 0) {
				String key = midlet.resolve(params[0]);
				if (params.length > 1) {
					result = lang.getValue(midlet.resolve(params[1]) + "." + key);
				} else {
					result = lang.translate(key);
				}
			}
		} else if ("psave".equals(cmd)) {
			lang.hasProperties();
		} else if ("property".equals(cmd) || "p".equals(cmd)) {
			// Reads params[0], so at least one param is needed.
			String name = midlet.resolve(params[0]);
			//check for archives
			if (name.startsWith("archive_")) {
				// Strips archive_ and takes the first non-null value across the archives in order,
				// else "".
				name = name.substring(8);
				Archive[] archives = AmuzeshAshpaziV1.instance.getArchives();
				if (archives != null) {
					for (int i = 0; i < archives.length; i++) {
						result = archives[i].getProperty(name);
						if (result != null) {
							break;
						}
					}
				}
				result = ((result == null) ? "" : result);
			} else {
				if (params.length > 1) {
					//setter
					String value = lang.getValue(name);
					// A third param other than "true" keeps an existing value: p:lang:en:false
					// leaves a set lang alone, p:lang:en overwrites it. params[2] is compared
					// unresolved.
					if (value != null && params.length >= 3 && !"true".equals(params[2])) {
						//there is already a value
						//ignore adding it
					} else {
						lang.setValue(name, midlet.resolve(params[1]));
					}
				}
				result = lang.getValue(name);
				if (result == null) {
					result = "";
				}
			}
		}

		// A second dispatch follows; the first chain's result stands unless one of these names
		// matches.
		if ("number".equals(cmd)) {
			//c:number:$index$
			result = TextUtils.toAsciiDigits(midlet.resolve(params[0]));
		} else if ("add".equals(cmd)) {
			//c:add:1$this$:2$this$
			if (params.length > 1) {
				// Sums the args that parse; add:2:x:5 gives 7.
				int no = 0;
				for (int i = 0; i < params.length; i++) {
					try {
						no += TextUtils.parseInt(midlet.resolve(params[i]));
					} catch (Exception ex) {
					}
				}
				result = Integer.toString(no);
			}
		} else if ("rand".equals(cmd)) {
			Random rand = new Random();
			// Start defaults to 0; with an end, the value lies in start to end minus 1, so end
			// must exceed start for nextInt.
			int start = params.length > 0 ? TextUtils.parseInt(AmuzeshAshpaziV1.instance.resolve(params[0])) : 0;
			if (params.length > 1) {
				int end = TextUtils.parseInt(AmuzeshAshpaziV1.instance.resolve(params[1]));
				int no = rand.nextInt(end - start);
				result = Integer.toString(no + start);
			} else {
				int no = rand.nextInt(Integer.MAX_VALUE - start);
				result = Integer.toString(no + start);
			}
		} else if ("now".equals(cmd)) {
			DateFormatter format = new DateFormatter();
			result = format.format(new Date());
		} else if ("currentpagetext".equals(cmd)) {
			// Only a LabelProvider component gives a value, using optional params[0]; otherwise
			// "".
			UiComponent component = AmuzeshAshpaziV1.instance.getPageView().getCurrentComponent();
			if (component != null && component instanceof LabelProvider) {
				result = ((LabelProvider) component).toValue(getArgOrDefault(0, null));
			} else {
				result = "";
			}
		} else if ("ispast".equals(cmd)) {
			// true when the parsed date is before now; a parse failure is logged and leaves the
			// result null.
			if (params.length > 0) {
				try {
					String arg = midlet.resolve(params[0]);
					DateFormatter simpleDate = new DateFormatter();
					Date date = simpleDate.parse(arg);
					long now = new Date().getTime();
					result = (now > date.getTime()) ? "true" : "false";
				} catch (Exception ex) {
					Log.error("StandardCommnads", null, ex);
				}
			}
		} else if ("thread".equals(cmd)) {
			//c:thread:action
			new Thread(new ActionRunnable(this, params[0])).start();
		} else if ("prcs".equals(cmd)) {
			// An empty archive property, named by a decoded constant, passes the check outright.
			String marketCode = evaluateCommand("p", new String[]{Base64.decodeText("YXJjaGl2ZV9tYXJrZXRfY29kZQ==")});
			if (marketCode == null || marketCode.length() == 0) {
				//no need to check anything
				return "true";
			}

			// params[0], passed through toAsciiDigits, must equal diffMagnitude of both mix steps
			// of the buildCode number; missing params or any exception give false.
			if (params.length > 0) {
				try {
					String installId = midlet.resolve(params[0]);
					long prc = Workarounds.parseLong(buildCode());
					long value1 = mixStep1(prc);
					long value2 = mixStep2(prc);
					long checksum = diffMagnitude(value1, value2);
					return (checksum == Workarounds.parseLong(TextUtils.toAsciiDigits(installId))) ? "true" : "false";
				} catch (Exception ex) {
				}
			}
			return "false";
		} else if ("prc".equals(cmd)) {
			// Returns the raw code that prcs checks against.
			result = buildCode();
		} else if ("info".equals(cmd)) {
			result = buildAppInfo();
		}

		return result;
	}

}
