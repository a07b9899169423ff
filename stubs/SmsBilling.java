/**
 * Stand-in for the operator's SMS billing service, which can't be had here. It takes the message
 * text and the number that the game would send it to, and answers unpaid (not sent). Only a test's
 * own call to answerSent may make it answer sent.
 */
public class SmsBilling {
	private static boolean sent;
	public static String lastText;
	public static String lastNumber;

	// Returns true when the message went out and was charged.
	public static boolean send(String text, String number) {
		lastText = text;
		lastNumber = number;
		return sent;
	}

	public static void answerSent(boolean value) {
		sent = value;
	}
}
