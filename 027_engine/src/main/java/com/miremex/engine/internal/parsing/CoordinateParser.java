/*
 * Parses a latitude, an optional comma and a longitude into a GisCoordinate, reading each
 * component as degrees in decimal or degree-minute-second form, with an optional sign and an
 * optional compass letter before or after the number. The sub-parsers are static fields that keep
 * no state of their own, so the Cursor alone carries progress. Bad input ends in a ParseException
 * rather than an empty result, so parse either returns a present value or throws. Text left after
 * the longitude is not checked.
 */
package com.miremex.engine.internal.parsing;

import com.miremex.engine.internal.parsing.GisCoordinate.CoordinateValue;

import java.text.ParseException;
import java.util.Optional;

import static com.miremex.engine.internal.parsing.GisCoordinate.Direction.EAST;
import static com.miremex.engine.internal.parsing.GisCoordinate.Direction.NORTH;
import static com.miremex.engine.internal.parsing.GisCoordinate.Direction.SOUTH;
import static com.miremex.engine.internal.parsing.GisCoordinate.Direction.WEST;

public class CoordinateParser implements Parser<GisCoordinate> {
    private static Parser<Character> signParser = new CharSetParser("+-");
    private static Parser<Integer> integerParser = new IntegerParser();
    private static Parser<Character> decimalPointParser = new CharSetParser(".");
    private static Parser<Character> degreeParser = new CharSetParser("°");
    private static Parser<Character> minuteParser = new CharSetParser("'");
    private static Parser<Character> secondParser = new CharSetParser("\"");
    /**
     * Matches zero or more spaces or tabs; its result is ignored, so whitespace is optional
     * between every pair of tokens.
     */
    private static Parser<Character> whitespaceParser = new RepeatParser<>(new CharSetParser(" \t"));
    private static Parser<Character> separatorParser = new CharSetParser(",");
    private static Parser<GisCoordinate.Direction> directionParser = new DirectionParser();

    @Override
    public Optional<GisCoordinate> parse(Cursor cur) throws ParseException {
        // Latitude accepts only N or S and longitude only E or W; the sign and range limits for
        // the direction are applied later by CoordinateValue.
        CoordinateValue latitude = parseComponent(cur, NORTH, SOUTH);

        whitespaceParser.parse(cur);
        // The comma is optional, so "10 20" and "10, 20" both split into the same two components.
        separatorParser.parse(cur);
        whitespaceParser.parse(cur);

        CoordinateValue longitude = parseComponent(cur, EAST, WEST);

        return Optional.of(new GisCoordinate(latitude, longitude));
    }

    private CoordinateValue parseComponent(Cursor cur, GisCoordinate.Direction positiveSide, GisCoordinate.Direction negativeSide) throws ParseException {
        GisCoordinate.Direction direction = null;
        // A letter before the number wins; a trailing letter is looked for only when none led.
        Optional<GisCoordinate.Direction> leadingDirection = parseDirection(cur, positiveSide, negativeSide);
        if (leadingDirection.isPresent()) {
            direction = leadingDirection.get();
        }
        whitespaceParser.parse(cur);
        // The sign and the letter combine: "S -10" gives -10 here, which SOUTH then negates to 10.
        double sign = signOf(signParser.parse(cur));
        double degrees = parseDegrees(cur);
        whitespaceParser.parse(cur);
        if (direction == null) {
            Optional<GisCoordinate.Direction> trailingDirection = parseDirection(cur, positiveSide, negativeSide);
            if (trailingDirection.isPresent()) {
                direction = trailingDirection.get();
            }
        }
        // With no letter at all the value counts as N or E, so it keeps its own sign.
        if (direction == null) {
            direction = positiveSide;
        }

        return new CoordinateValue(direction, sign * degrees);
    }

    private Optional<GisCoordinate.Direction> parseDirection(Cursor cur, GisCoordinate.Direction first, GisCoordinate.Direction second) throws ParseException {
        Optional<GisCoordinate.Direction> direction = directionParser.parse(cur);
        if (direction.isPresent()) {
            // A letter from the other axis, such as E in the latitude slot, is an error rather
            // than a miss, and it has already been consumed.
            if (!direction.get().equals(first) && !direction.get().equals(second)) {
                throw unexpected(cur);
            }
        }
        return direction;
    }

    private double parseDegrees(Cursor cur) throws ParseException {
        Optional<Integer> optionalDegrees = integerParser.parse(cur);
        if (!optionalDegrees.isPresent()) {
            throw unexpected(cur);
        }
        double result = optionalDegrees.get();
        if (decimalPointParser.parse(cur).isPresent()) {
            // Recording the start lets the digit count include leading zeros: "12.05" reads 5 over
            // 2 digits, giving 12.05.
            int fractionStart = cur.position();
            Optional<Integer> optionalMillionths = integerParser.parse(cur);
            if (!optionalMillionths.isPresent()) {
                throw unexpected(cur);
            }
            // A decimal fraction ends the value: no degree sign, minutes or seconds are read after
            // it.
            return result + fractionOf(optionalMillionths.get(), cur.position() - fractionStart);
        }
        whitespaceParser.parse(cur);
        // Without a degree sign, a bare integer such as "40" is the whole value.
        if (!degreeParser.parse(cur).isPresent()) {
            return result;
        }
        whitespaceParser.parse(cur);
        // Once a degree sign is seen, minutes with their quote and seconds with their double quote
        // are both required.
        int minutes = Parser.parseRequired(integerParser, cur);
        whitespaceParser.parse(cur);
        Parser.parseRequired(minuteParser, cur);
        if (minutes > 60) {
            throw unexpected(cur);
        }
        result += minutes / 60.;

        whitespaceParser.parse(cur);
        double seconds = Parser.parseRequired(integerParser, cur);
        if (decimalPointParser.parse(cur).isPresent()) {
            int fractionStart = cur.position();
            Optional<Integer> optionalMillionths = integerParser.parse(cur);
            if (!optionalMillionths.isPresent()) {
                throw unexpected(cur);
            }
            seconds += fractionOf(optionalMillionths.get(), cur.position() - fractionStart);
        }
        whitespaceParser.parse(cur);
        Parser.parseRequired(secondParser, cur);
        if (seconds > 60) {
            throw unexpected(cur);
        }
        // For 40° 26' 46" the result is 40 + 26/60 + 46/3600, about 40.4461.
        result += seconds / 3600.;

        return result;
    }

    private static double signOf(Optional<Character> s) {
        // Only a minus flips the sign; a plus or no sign gives 1.
        return (s.isPresent() && s.get() == '-') ? -1.0 : 1.0;
    }

    // Turns the digits after a decimal point into a fraction, keeping leading zeros.
    private static double fractionOf(int i, int digits) {
        double divisor = 1;
        for (int d = 0; d < digits; d++) {
            divisor *= 10;
        }
        return ((double) Math.abs(i)) / divisor;
    }

    public static class DirectionParser implements Parser<GisCoordinate.Direction> {
        @Override
        public Optional<GisCoordinate.Direction> parse(Cursor cur) {
            if (cur.atEnd()) {
                return Optional.empty();
            }

            // Only uppercase letters are recognised; any other character is pushed back unread.
            switch (cur.next()) {
                case 'N':
                    return Optional.of(NORTH);
                case 'E':
                    return Optional.of(EAST);
                case 'S':
                    return Optional.of(SOUTH);
                case 'W':
                    return Optional.of(WEST);
                default:
                    cur.back();
                    return Optional.empty();
            }
        }
    }
}
