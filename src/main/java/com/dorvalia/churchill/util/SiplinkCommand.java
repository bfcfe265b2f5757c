package com.dorvalia.churchill.util;

// PLACEHOLDER
public class SiplinkCommand {
	public enum SiplinkCommandType { SMS, ACCOUNT_STATE, CALL_COST, RATE }
	public static SiplinkCommand parse(String commands, SiplinkCommandType type) { return null; }
	public String getInfo() { return null; }
}
