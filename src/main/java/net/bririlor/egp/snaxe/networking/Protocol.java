package net.bririlor.egp.snaxe.networking;

/**
 * Constants used by the network protocol - basically used to communicate
 * between the phone clients and the games engine
 */
public class Protocol {
	/**
	 * When messages from the mobile device are broken up, this is the separator
	 * between the elements
	 */
	public static final String SEPARATOR = "_";

	/*
	 * Translate the directions from sending messages -> reading them
	 */
	public static final String MESSAGE_IN_NORTH = "n";
	/**
	 * Incoming direction messages are matched against these exact single letters.
	 */
	public static final String MESSAGE_IN_WEST = "w";
	public static final String MESSAGE_IN_SOUTH = "s";
	public static final String MESSAGE_IN_EAST = "e";
	public static final String MESSAGE_IN_NAME = "name";

	/**
	 * Available messages to send to phone client
	 */
	public static final String MESSAGE_OUT_QUEUED = "queued";
	/**
	 * Followed directly by the countdown seconds, e.g. "prepare_5".
	 */
	public static final String MESSAGE_OUT_PREPARE = "prepare_";
	public static final String MESSAGE_OUT_PLAY = "play";
	/**
	 * Followed directly by the colour value, so the "#" is already part of the prefix.
	 */
	public static final String MESSAGE_OUT_COLOR = "color_#";
	public static final String MESSAGE_OUT_GAMEOVER = "gameover";
}
