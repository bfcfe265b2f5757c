package com.dorvalia.churchill.util;

/**
 * A command in the server's text, which reads "SIPLINK_COMMAND : &lt;name&gt; : &lt;info&gt;" like
 * the commands the app sends; one message may hold several.
 */
public class SiplinkCommand {
	public enum SiplinkCommandType {
		SMS("SMS"), ACCOUNT_STATE("Account state"), CALL_COST("Call cost"), RATE("Rate");

		private final String mName;

		SiplinkCommandType(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}

	private static final String PREFIX = "SIPLINK_COMMAND";

	private String mInfo;

	private SiplinkCommand(String info) {
		mInfo = info;
	}

	/** The first command of the type in the server's text, or null when it holds none. */
	public static SiplinkCommand parse(String commands, SiplinkCommandType type) {
		if (commands == null) {
			return null;
		}
		int start = commands.indexOf(PREFIX);
		while (start != -1) {
			int next = commands.indexOf(PREFIX, start + PREFIX.length());
			String command = commands.substring(start + PREFIX.length(),
					next == -1 ? commands.length() : next).trim();
			// What follows the prefix is ": <name> : <info>"
			if (command.startsWith(":")) {
				command = command.substring(1);
				int colon = command.indexOf(':');
				if (colon != -1 && command.substring(0, colon).trim().equals(type.getName())) {
					return new SiplinkCommand(command.substring(colon + 1).trim());
				}
			}
			start = next;
		}
		return null;
	}

	public String getInfo() {
		return mInfo;
	}
}
