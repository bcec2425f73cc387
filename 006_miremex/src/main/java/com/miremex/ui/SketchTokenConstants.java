/*
 * Token kind numbers and lexical state numbers, with TOKEN_IMAGES holding a printable image per
 * kind, indexed by kind number: TOKEN_IMAGES[LPAREN], at index 44, is "(" in quotes. Interface
 * fields are implicitly public static final, so implementing classes can use the names
 * unqualified. Kinds without a constant here, such as 1 to 7 and 16 to 19, still have an image in
 * the array.
 */
package com.miremex.ui;

public interface SketchTokenConstants {
	/**
	 * Kind 0 names no token here; TOKEN_IMAGES[0] is the end-of-file image.
	 */
	public int UNDEFINED = 0;
	/**
	 * Kinds 8 to 15 cover sketch, view and footer line structure; their images are the names in
	 * angle brackets, except DOLLAR, whose image is the literal "$".
	 */
	public int SKETCH_START = 8;
	public int SKETCH_END = 9;
	public int VIEW_START = 10;
	public int VIEW_NAME = 11;
	public int DOLLAR = 12;
	public int V_LINE_BREAK = 13;
	public int V_LINE = 14;
	public int FOOTER_LINE = 15;
	/**
	 * Only the even kinds 20, 22 and 24 have constants; the odd kinds between them have
	 * placeholder images in the array.
	 */
	public int GROUP_COMPONENT = 20;
	public int COMPONENT_COMMENT = 22;
	public int COMPONENT_ADDITIONAL = 24;
	/**
	 * NA_MARKER and QUESTION are literal tokens with images ":NA:" and "?".
	 */
	public int NA_MARKER = 26;
	public int QUESTION = 27;
	/**
	 * Kinds 28 to 43 are literal and identifier classes, each image being its name in angle
	 * brackets.
	 */
	public int LONG_LITERAL = 28;
	public int INTEGER_LITERAL = 29;
	public int DECIMAL_LITERAL = 30;
	public int HEX_LITERAL = 31;
	public int OCTAL_LITERAL = 32;
	public int FLOATING_POINT_LITERAL = 33;
	public int DECIMAL_FLOATING_POINT_LITERAL = 34;
	public int DECIMAL_EXPONENT = 35;
	public int HEXADECIMAL_FLOATING_POINT_LITERAL = 36;
	public int HEXADECIMAL_EXPONENT = 37;
	public int STRING_LITERAL = 38;
	public int IDENTIFIER = 39;
	public int QUOTED_ID = 40;
	public int UNQUOTED_ID = 41;
	public int LETTER = 42;
	public int PART_LETTER = 43;
	/**
	 * Kinds 44 to 65 are punctuation and operators whose images are the quoted symbols, for
	 * example BI_ARROW is "<->" and ASSIGN is ":=".
	 */
	public int LPAREN = 44;
	public int RPAREN = 45;
	public int LBRACE = 46;
	public int RBRACE = 47;
	public int LBRACKET = 48;
	public int RBRACKET = 49;
	public int SEMICOLON = 50;
	public int COMMA = 51;
	public int DOT = 52;
	public int TILDE = 53;
	public int PIPE = 54;
	public int HASH = 55;
	public int EQUAL_EQUAL = 56;
	public int EQUAL = 57;
	public int BI_ARROW = 58;
	public int NOT_EQUAL = 59;
	public int LESS_EQUAL = 60;
	public int GREATER_EQUAL = 61;
	public int LESS = 62;
	public int GREATER = 63;
	public int ARROW = 64;
	public int ASSIGN = 65;
	/**
	 * Kinds 66 to 82 are colon-delimited keywords whose images can contain spaces; CONDITION_KW
	 * and IMPLIES_KW match the markers ImpliesExpression writes, and NOT_KW matches the symbol
	 * UnaryExpression uses for not.
	 */
	public int IS_KW = 66;
	public int OR_KW = 67;
	public int AND_KW = 68;
	public int NOT_KW = 69;
	public int CONDITION_KW = 70;
	public int IMPLIES_KW = 71;
	public int TEST_INPUT_KW = 72;
	public int IGNORE_KW = 73;
	public int AT_LEAST_ONCE_KW = 74;
	public int CROSSING_KW = 75;
	public int MACRO_KW = 76;
	public int END_OF_MACRO_KW = 77;
	public int EXCEPT_KW = 78;
	public int RAW_KW = 79;
	public int LOOK_FORWARD_KW = 80;
	public int HOLD_BACKWARD_KW = 81;
	public int INTERPOLATE_KW = 82;
	/**
	 * COLON alone is kind 83; kinds 84 to 90 are single-character operators, ending with BANG "!",
	 * the character TextLiteral appends for negation.
	 */
	public int COLON = 83;
	public int PLUS = 84;
	public int MINUS = 85;
	public int STAR = 86;
	public int SLASH = 87;
	public int CARET = 88;
	public int BACKSLASH = 89;
	public int BANG = 90;

	/** Lexical states. */
	public int DEFAULT = 0;
	/**
	 * Lexical states are numbered apart from token kinds: DEFAULT shares 0 with UNDEFINED, and
	 * LEXICAL_STATE_8 and 9 share values with SKETCH_START and SKETCH_END, so compare a value only
	 * with constants of its own group.
	 */
	public int LEXICAL_STATE_1 = 1;
	public int LEXICAL_STATE_2 = 2;
	public int LEXICAL_STATE_3 = 3;
	public int LEXICAL_STATE_4 = 4;
	public int LEXICAL_STATE_5 = 5;
	public int LEXICAL_STATE_6 = 6;
	public int LEXICAL_STATE_7 = 7;
	public int LEXICAL_STATE_8 = 8;
	public int LEXICAL_STATE_9 = 9;

	/** Lexical token names. */
	public String[] TOKEN_IMAGES = {
		"<EOF>",
		"\" \"",
		"\"\\t\"",
		"\"\\n\"",
		"\"\\r\"",
		"<token of kind 5>",
		"\"\\\\\\r\"",
		"\"\\\\\\n\"",
		"<SKETCH_START>",
		"<SKETCH_END>",
		"<VIEW_START>",
		"<VIEW_NAME>",
		"\"$\"",
		"<V_LINE_BREAK>",
		"<V_LINE>",
		"<FOOTER_LINE>",
		"\"\\r\"",
		"\"\\n\"",
		"\"****\"",
		"<token of kind 19>",
		"<GROUP_COMPONENT>",
		"<token of kind 21>",
		"<COMPONENT_COMMENT>",
		"<token of kind 23>",
		"<COMPONENT_ADDITIONAL>",
		"<token of kind 25>",
		"\":NA:\"",
		"\"?\"",
		"<LONG_LITERAL>",
		"<INTEGER_LITERAL>",
		"<DECIMAL_LITERAL>",
		"<HEX_LITERAL>",
		"<OCTAL_LITERAL>",
		"<FLOATING_POINT_LITERAL>",
		"<DECIMAL_FLOATING_POINT_LITERAL>",
		"<DECIMAL_EXPONENT>",
		"<HEXADECIMAL_FLOATING_POINT_LITERAL>",
		"<HEXADECIMAL_EXPONENT>",
		"<STRING_LITERAL>",
		"<IDENTIFIER>",
		"<QUOTED_ID>",
		"<UNQUOTED_ID>",
		"<LETTER>",
		"<PART_LETTER>",
		"\"(\"",
		"\")\"",
		"\"{\"",
		"\"}\"",
		"\"[\"",
		"\"]\"",
		"\";\"",
		"\",\"",
		"\".\"",
		"\"~\"",
		"\"|\"",
		"\"#\"",
		"\"==\"",
		"\"=\"",
		"\"<->\"",
		"\"<>\"",
		"\"<=\"",
		"\">=\"",
		"\"<\"",
		"\">\"",
		"\"->\"",
		"\":=\"",
		"\":IS:\"",
		"\":OR:\"",
		"\":AND:\"",
		"\":NOT:\"",
		"\":THE CONDITION:\"",
		"\":IMPLIES:\"",
		"\":TEST INPUT:\"",
		"\":IGNORE:\"",
		"\":AT LEAST ONCE:\"",
		"\":CROSSING:\"",
		"\":MACRO:\"",
		"\":END OF MACRO:\"",
		"\":EXCEPT:\"",
		"\":RAW:\"",
		"\":LOOK FORWARD:\"",
		"\":HOLD BACKWARD:\"",
		"\":INTERPOLATE:\"",
		"\":\"",
		"\"+\"",
		"\"-\"",
		"\"*\"",
		"\"/\"",
		"\"^\"",
		"\"\\\\\"",
		"\"!\""
	};
}
