package com.miremex.python;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WhenExpressionChecker {

    /**
     * Returns true when no choice of OR branches is consistent with the given name/value pairs.
     * Names without a given value stay open, so "x == A" with no pairs is satisfiable and the
     * method returns false. A malformed expression throws IllegalArgumentException.
     */
    public static boolean checkIfAbsolutelyFalse(String expr, List<String[]> values) {
        // Negations are pushed down onto the atoms first, so solve() only ever sees AndNode,
        // OrNode and atoms. The atom cast depends on this.
        Node ast = new Parser(expr).parseExpression().toNnf(false);

        Map<String, Constraint> state = new HashMap<>();

        if (values != null) {
            for (String[] pair : values) {
                if (pair == null || pair.length < 2) continue;
                // Given values are applied directly to the start state as equalities. The same
                // name given twice with different values is a contradiction and ends the check
                // before solving. A null value is compared as the empty string.
                if (!apply(state, new EqNode(pair[0], normalizeValue(pair[1])))) {
                    return true;
                }
            }
        }

        // Each surviving map is one consistent path through the OR branches. The list can double
        // for every OR joined by AND, so k such ORs allow up to 2^k entries.
        List<Map<String, Constraint>> surviving = solve(ast, state);
        return surviving.isEmpty();
    }

    private static String normalizeValue(String value) {
        // Only surrounding whitespace is removed, and comparisons stay case-sensitive. A quoted
        // 'True' or a given value "True" therefore does not match the keyword true, which the
        // tokenizer turns into "true".
        return value == null ? "" : value.trim();
    }

    /**
     * Returns every constraint map in which node can hold, starting from state. state itself is
     * never changed: atoms and OR branches use deep copies, and AND passes each left survivor,
     * already a private copy, into the right subtree.
     */
    private static List<Map<String, Constraint>> solve(Node node, Map<String, Constraint> state) {
        if (node instanceof AndNode) {
            AndNode n = (AndNode) node;
            List<Map<String, Constraint>> leftSurvivors = solve(n.left, state);
            List<Map<String, Constraint>> result = new ArrayList<>();
            for (Map<String, Constraint> s : leftSurvivors) {
                result.addAll(solve(n.right, s));
            }
            return result;
        }

        if (node instanceof OrNode) {
            OrNode n = (OrNode) node;
            List<Map<String, Constraint>> result = new ArrayList<>();
            result.addAll(solve(n.left, deepCopy(state)));
            result.addAll(solve(n.right, deepCopy(state)));
            return result;
        }

        // The copy keeps a failed apply() from leaving a half-tightened constraint in the state
        // that other branches still read.
        Map<String, Constraint> copy = deepCopy(state);
        return apply(copy, (AtomNode) node) ? List.of(copy) : List.of();
    }

    /**
     * Mutates state. It may create the entry and tighten it even when it returns false, so callers
     * must discard the map after a false result.
     */
    private static boolean apply(Map<String, Constraint> state, AtomNode atom) {
        Constraint c = state.computeIfAbsent(atom.name, k -> new Constraint());

        // A bare flag is treated as name == "true", and its negation as name == "false". It
        // therefore shares one constraint with explicit comparisons against the keywords.
        if (atom instanceof BoolNode) {
            BoolNode b = (BoolNode) atom;
            return c.requireEq(b.value ? "true" : "false");
        }
        if (atom instanceof EqNode) {
            EqNode n = (EqNode) atom;
            return c.requireEq(n.value);
        }
        if (atom instanceof NeqNode) {
            NeqNode n = (NeqNode) atom;
            return c.requireNeq(n.value);
        }
        if (atom instanceof InNode) {
            InNode n = (InNode) atom;
            return c.requireIn(n.values);
        }
        if (atom instanceof NotInNode) {
            NotInNode n = (NotInNode) atom;
            return c.requireNotIn(n.values);
        }

        throw new IllegalStateException("Unsupported atom: " + atom.getClass().getSimpleName());
    }

    private static Map<String, Constraint> deepCopy(Map<String, Constraint> state) {
        Map<String, Constraint> copy = new HashMap<>();
        for (Map.Entry<String, Constraint> e : state.entrySet()) {
            copy.put(e.getKey(), new Constraint(e.getValue()));
        }
        return copy;
    }

    /**
     * toNnf(negate) rebuilds the tree with every NOT pushed onto the atoms by De Morgan's laws.
     * negate is true when the subtree sits under an odd number of NOTs.
     */
    private interface Node {
        Node toNnf(boolean negate);
    }

    private static abstract class AtomNode implements Node {
        final String name;

        AtomNode(String name) {
            this.name = name;
        }

        @Override
        public Node toNnf(boolean negate) {
            return negate ? negateAtom() : this;
        }

        abstract AtomNode negateAtom();
    }

    private static final class BoolNode extends AtomNode {
        final boolean value;

        BoolNode(String name, boolean value) {
            super(name);
            this.value = value;
        }

        @Override
        AtomNode negateAtom() {
            return new BoolNode(name, !value);
        }
    }

    private static final class EqNode extends AtomNode {
        final String value;

        EqNode(String name, String value) {
            super(name);
            this.value = value;
        }

        @Override
        AtomNode negateAtom() {
            return new NeqNode(name, value);
        }
    }

    private static final class NeqNode extends AtomNode {
        final String value;

        NeqNode(String name, String value) {
            super(name);
            this.value = value;
        }

        @Override
        AtomNode negateAtom() {
            return new EqNode(name, value);
        }
    }

    private static final class InNode extends AtomNode {
        final Set<String> values;

        InNode(String name, Set<String> values) {
            super(name);
            this.values = values;
        }

        @Override
        AtomNode negateAtom() {
            return new NotInNode(name, values);
        }
    }

    private static final class NotInNode extends AtomNode {
        final Set<String> values;

        NotInNode(String name, Set<String> values) {
            super(name);
            this.values = values;
        }

        @Override
        AtomNode negateAtom() {
            return new InNode(name, values);
        }
    }

    private static final class AndNode implements Node {
        final Node left;
        final Node right;

        AndNode(Node left, Node right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public Node toNnf(boolean negate) {
            if (!negate) {
                return new AndNode(left.toNnf(false), right.toNnf(false));
            }
            return new OrNode(left.toNnf(true), right.toNnf(true));
        }
    }

    private static final class OrNode implements Node {
        final Node left;
        final Node right;

        OrNode(Node left, Node right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public Node toNnf(boolean negate) {
            if (!negate) {
                return new OrNode(left.toNnf(false), right.toNnf(false));
            }
            return new AndNode(left.toNnf(true), right.toNnf(true));
        }
    }

    private static final class NotNode implements Node {
        final Node inner;

        NotNode(Node inner) {
            this.inner = inner;
        }

        @Override
        public Node toNnf(boolean negate) {
            return inner.toNnf(!negate);
        }
    }

    /**
     * Holds what is known about one parameter. The require methods keep these rules: when fixed is
     * set, allowed is exactly {fixed}; whenever allowed shrinks to one value, that value becomes
     * fixed; an empty allowed makes the method return false. A null allowed means there is no
     * whitelist yet. After a false return the object may be partly updated, so it must not be
     * reused.
     */
    private static final class Constraint {
        String fixed;                       // определенное значение (если уже зафиксировано)
        Set<String> allowed;                // множество допустимых значений (если не fixed)
        Set<String> excluded = new HashSet<>(); // запрещённые значения (!=)

        Constraint() {
        }

        /**
         * Copies the sets as well, so a branch that tightens the copy never changes the original.
         */
        Constraint(Constraint other) {
            this.fixed = other.fixed;
            this.allowed = other.allowed == null ? null : new HashSet<>(other.allowed);
            this.excluded = new HashSet<>(other.excluded);
        }

        boolean requireEq(String value) {
            String v = normalizeValue(value);

            if (fixed != null) return fixed.equals(v);  // если уже зафиксировано – проверяем совпадение
            if (allowed != null && !allowed.contains(v)) return false; // если уже есть список допустимых, но значение не входит – ошибка
            if (excluded.contains(v)) return false;                 // если оно запрещено – ошибка

            fixed = v;
            allowed = new HashSet<>();
            allowed.add(v);
            return true;
        }

        boolean requireNeq(String value) {
            String v = normalizeValue(value);

            if (fixed != null) return !fixed.equals(v);  // если уже зафиксировано – оно не должно совпасть с запрещённым

            excluded.add(v);
            if (allowed != null) {
                allowed.remove(v);
                if (allowed.isEmpty()) return false;
                // Narrowing to one value fixes it. Example: allowed {A, B} with != A gives fixed
                // B.
                if (allowed.size() == 1) fixed = allowed.iterator().next();
            }
            return true;
        }

        boolean requireIn(Set<String> candidates) {
            Set<String> normalized = new HashSet<>();
            for (String value : candidates) normalized.add(normalizeValue(value));

            if (fixed != null) return normalized.contains(fixed);

            // The newly built set becomes owned by this constraint, so later narrowing does not
            // alter the node's list. An empty list, as in x in [], leaves allowed empty and fails.
            if (allowed == null) allowed = normalized;
            else allowed.retainAll(normalized);

            allowed.removeAll(excluded);    // исключаем запрещённые

            if (allowed.isEmpty()) return false;
            if (allowed.size() == 1) fixed = allowed.iterator().next();
            return true;
        }

        boolean requireNotIn(Set<String> forbidden) {
            Set<String> normalized = new HashSet<>();
            for (String value : forbidden) normalized.add(normalizeValue(value));

            if (fixed != null) return !normalized.contains(fixed);

            // An empty list, as in x not in [], changes nothing and succeeds.
            excluded.addAll(normalized);

            if (allowed != null) {
                allowed.removeAll(normalized);
                if (allowed.isEmpty()) return false;
                if (allowed.size() == 1) fixed = allowed.iterator().next();
            }
            return true;
        }
    }

    private enum TokenType {
        IDENT, STRING, TRUE, FALSE, AND, OR, NOT, IN, EQ, NEQ, LPAREN, RPAREN, LBRACK, RBRACK, COMMA, END
    }

    private static final class Token {
        final TokenType type;
        final String text;

        Token(TokenType type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * Recursive descent. Precedence from lowest to highest is or, and, prefix not, then a
     * parenthesised group or a predicate. Chains of and/or build left-nested trees.
     */
    private static final class Parser {
        private final List<Token> tokens;
        private int pos;

        Parser(String input) {
            this.tokens = tokenize(input);
        }

        Node parseExpression() {
            Node n = parseOr();
            expect(TokenType.END);
            return n;
        }

        private Node parseOr() {
            Node left = parseAnd();
            while (match(TokenType.OR)) {
                Node right = parseAnd();
                left = new OrNode(left, right);
            }
            return left;
        }

        private Node parseAnd() {
            Node left = parseNot();
            while (match(TokenType.AND)) {
                Node right = parseNot();
                left = new AndNode(left, right);
            }
            return left;
        }

        private Node parseNot() {
            if (match(TokenType.NOT)) return new NotNode(parseNot());
            return parsePrimary();
        }

        private Node parsePrimary() {
            if (match(TokenType.LPAREN)) {
                Node inside = parseOr();
                expect(TokenType.RPAREN);
                return inside;
            }
            return parsePredicate();
        }

        private Node parsePredicate() {
            Token ident = expect(TokenType.IDENT);
            String name = ident.text;

            if (match(TokenType.EQ)) {
                String value = parseValue();
                return new EqNode(name, value);
            }
            if (match(TokenType.NEQ)) {
                String value = parseValue();
                return new NeqNode(name, value);
            }
            if (match(TokenType.IN)) {
                Set<String> values = parseList();
                return new InNode(name, values);
            }
            // After a name, not can only start "not in"; anything else following it is an error. A
            // prefix not before a name is handled by parseNot.
            if (match(TokenType.NOT)) {
                expect(TokenType.IN);
                Set<String> values = parseList();
                return new NotInNode(name, values);
            }
            // standalone identifier means boolean flag
            return new BoolNode(name, true);
        }

        private String parseValue() {
            Token t = peek();
            // Bare words are accepted as values, so x == ABC compares against the text ABC.
            if (t.type == TokenType.TRUE || t.type == TokenType.FALSE || t.type == TokenType.IDENT || t.type == TokenType.STRING) {
                pos++;
                return t.text;
            }
            throw error("Expected value, found " + t.type);
        }

        private Set<String> parseList() {
            expect(TokenType.LBRACK);
            // A set, so duplicates collapse and the written order is lost. [] gives an empty set.
            Set<String> values = new HashSet<>();
            if (match(TokenType.RBRACK)) return values;
            values.add(parseValue());
            while (match(TokenType.COMMA)) values.add(parseValue());
            expect(TokenType.RBRACK);
            return values;
        }

        private boolean match(TokenType type) {
            if (peek().type == type) {
                pos++;
                return true;
            }
            return false;
        }

        private Token expect(TokenType type) {
            Token t = peek();
            if (t.type != type) throw error("Expected " + type + ", found " + t.type);
            pos++;
            return t;
        }

        /**
         * Never runs past the list: END is always last, it matches no other type, and only
         * parseExpression consumes it.
         */
        private Token peek() {
            return tokens.get(pos);
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message);
        }

        private static List<Token> tokenize(String input) {
            List<Token> out = new ArrayList<>();
            int i = 0;
            while (i < input.length()) {
                char c = input.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                if (c == '(') {
                    out.add(new Token(TokenType.LPAREN, "("));
                    i++;
                    continue;
                }
                if (c == ')') {
                    out.add(new Token(TokenType.RPAREN, ")"));
                    i++;
                    continue;
                }
                if (c == '[') {
                    out.add(new Token(TokenType.LBRACK, "["));
                    i++;
                    continue;
                }
                if (c == ']') {
                    out.add(new Token(TokenType.RBRACK, "]"));
                    i++;
                    continue;
                }
                if (c == ',') {
                    out.add(new Token(TokenType.COMMA, ","));
                    i++;
                    continue;
                }
                // A lone = or ! falls through to the Unexpected character error.
                if (c == '=' && i + 1 < input.length() && input.charAt(i + 1) == '=') {
                    out.add(new Token(TokenType.EQ, "=="));
                    i += 2;
                    continue;
                }
                if (c == '!' && i + 1 < input.length() && input.charAt(i + 1) == '=') {
                    out.add(new Token(TokenType.NEQ, "!="));
                    i += 2;
                    continue;
                }
                // There are no escapes. The literal ends at the next matching quote, so a value
                // may contain the other quote character but not its own.
                if (c == '\'' || c == '"') {
                    char quote = c;
                    i++;
                    int start = i;
                    while (i < input.length() && input.charAt(i) != quote) i++;
                    if (i >= input.length()) throw new IllegalArgumentException("Unterminated string literal");
                    out.add(new Token(TokenType.STRING, input.substring(start, i)));
                    i++;
                    continue;
                }
                // Names may contain dots after the first character. Digits and '-' cannot start a
                // token, so a value such as 5 raises Unexpected character unless it is quoted.
                if (Character.isLetter(c) || c == '_') {
                    int start = i;
                    i++;
                    while (i < input.length()) {
                        char d = input.charAt(i);
                        if (Character.isLetterOrDigit(d) || d == '_' || d == '.') {
                            i++;
                        } else break;
                    }
                    String word = input.substring(start, i);
                    String lower = word.toLowerCase(Locale.ROOT);
                    // Keywords match in any case, so no parameter can be named and, or, not, in,
                    // true or false.
                    switch (lower) {
                        case "and":
                            out.add(new Token(TokenType.AND, word));
                            break;
                        case "or":
                            out.add(new Token(TokenType.OR, word));
                            break;
                        case "not":
                            out.add(new Token(TokenType.NOT, word));
                            break;
                        case "in":
                            out.add(new Token(TokenType.IN, word));
                            break;
                        case "true":
                            out.add(new Token(TokenType.TRUE, "true"));
                            break;
                        case "false":
                            out.add(new Token(TokenType.FALSE, "false"));
                            break;
                        default:
                            out.add(new Token(TokenType.IDENT, word));
                            break;
                    }
                    continue;
                }
                throw new IllegalArgumentException("Unexpected character: " + c);
            }
            out.add(new Token(TokenType.END, ""));
            return out;
        }
    }

    /**
     * Worked check: ArrivalType fixed to INTERARRIVAL_TIME passes the first list and fails the
     * inner one. SetAgentParametersFromDB==false still holds, so one branch survives and false is
     * printed.
     */
    public static void main(String[] args) {
        String expr = "(LimitArrivals==true and ArrivalType in [INTERARRIVAL_TIME, ARRIVAL_SCHEDULE] and ("
                + "ArrivalType in [MANUAL, DATABASE_ARRIVAL_TABLE] or SetAgentParametersFromDB==false))";

        List<String[]> values = List.of(
                new String[]{"LimitArrivals", "true"},
                new String[]{"ArrivalType", "INTERARRIVAL_TIME"},
                new String[]{"SetAgentParametersFromDB", "false"}
        );

        boolean absolutelyFalse = checkIfAbsolutelyFalse(expr, values);
        System.out.println(absolutelyFalse);
    }

    // ==========================================================
    //  Найти минимальный набор параметров, чтобы сделать выражение
    //  абсолютно истинным.
    //
    //  Выход:
    //    - null, если таких параметров нет
    //    - список пар [paramName, value], если есть
    // ==========================================================

    /**
     * Ищет минимальный набор параметров, при котором выражение гарантированно истинно.
     * <p>
     * Сценарий:
     * - уже заданы фиксированные значения параметров (values: {key -> value}),
     * - нужно придумать дополнительные значения других параметров,
     * так чтобы выражение "когда" стало абсолютно истинным.
     * <p>
     * Логика:
     * - парсим выражение в NNF-форму (только конъюнкции, дизъюнкции, атомы),
     * - эмулируем "выбор пути" для OR-веток,
     * - в каждом пути стараемся: 1) уважать заданные значения, 2) подобрать минимум своих значений,
     * чтобы каждый атом стал гарантированно истинным,
     * - среди всех путей берём тот, где добавлено меньше параметров (assignments).
     *
     * @param expr   строка с выражением (то самое "when")
     * @param values входные значения: имя параметра -> значение
     * @return null, если гарантировать абсолютную истинность нельзя даже теоретически;
     * иначе список пар [param, value], которые нужно добавить (значения тех
     * параметров, для которых чекер сам подобрал значения).
     */
    public static List<String[]> findMinimalParamNameValuesToMakeAbsolutelyTrue(
            String expr,
            Map<String, String> values
    ) {
        // 1. Парсим выражение в дерево и приводим к NNF (negation normal form).
        Node ast = new Parser(expr).parseExpression().toNnf(false);

        // 2. Стартовое состояние: пусто, ничего не ограничено.
        Map<String, Constraint> startState = new HashMap<>();

        // 3. Собираем "множество возможных значений" для каждого параметра.
        //    Для BoolNode: {true,false}, для EqNode: конкретное значение,
        //    для NeqNode/InNode/NotInNode: всё, что там перечислено.
        Map<String, Set<String>> universe = new HashMap<>();
        collectValueUniverse(ast, universe);

        // 4. Применяем внешние заданные значения (values) как уже "зафиксированные"
        //    факты. Если они противоречат друг другу — сразу вернём null.
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                String name = e.getKey();
                String val = normalizeValue(e.getValue());
                // Adding the given value to the universe lets a != or not in on the same name pick
                // it as a candidate.
                universe.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(val);
                if (!apply(startState, new EqNode(name, val))) {
                    // Внешние значения противоречат друг другу.
                    return null;
                }
            }
        }

        // 5. Запускаем основной алгоритм поиска минимального добора значений,
        //    который делает выражение гарантированно true.
        SearchResult satisfying = makeAbsolutelyTrue(ast, startState, universe);

        // 6. Если не смогли — честно сообщаем "невозможно".
        if (satisfying == null) {
            return null;
        }

        // 7. Если смогли — возвращаем минимальный набор новых assignments
        //    (то есть только тех параметров, где чекер сам придумал значения).
        List<String[]> assigned = new ArrayList<>();
        // Given parameters never appear here. Their fixed value filters out every other candidate,
        // so a false atom on them ends the branch instead of reassigning them. Example: "A == x
        // and (B == y or C in [p, q])" with no values gives A:x and then ties at two assignments,
        // so the left branch wins and the result is [A, x], [B, y]. An expression that already
        // holds gives an empty list, not null.
        for (Map.Entry<String, String> e : satisfying.assignments.entrySet()) {
            assigned.add(new String[]{e.getKey(), e.getValue()});
        }
        return assigned;
    }

    /**
     * Рекурсивный поиск минимального дополнения состояния, чтобы сделать узел абсолютно истинным.
     *
     * @param node         текущий под-AST (после toNnf)
     * @param state        текущее "состояние" ограничений (копия/мут)
     * @param universe     все возможные значения параметров, встречавшиеся в выражении
     * @return SearchResult с минимальным числом assignments, или null если гарантировать истинность нельзя
     */
    private static SearchResult makeAbsolutelyTrue(
            Node node,
            Map<String, Constraint> state,
            Map<String, Set<String>> universe
    ) {
        if (node instanceof AndNode) {
            AndNode n = (AndNode) node;
            // AND: нужно, чтобы и левая, и правая подветка были гарантированно истинны
            // в одном и том же продолжении состояния.
            // An OR or AND on the left is regrouped first, so every OR branch is tried together
            // with the right side.
            if (n.left instanceof OrNode) {
                OrNode or = (OrNode) n.left;
                return makeAbsolutelyTrue(new OrNode(new AndNode(or.left, n.right), new AndNode(or.right, n.right)), state, universe);
            }
            if (n.left instanceof AndNode) {
                AndNode inner = (AndNode) n.left;
                return makeAbsolutelyTrue(new AndNode(inner.left, new AndNode(inner.right, n.right)), state, universe);
            }
            SearchResult leftResult = makeAbsolutelyTrue(n.left, state, universe);
            // For an atom on the left, only the single best result is carried on. The right
            // subtree starts from that result's state and assignments, so a value chosen on the
            // left also binds the right side.
            if (leftResult == null) return null;

            // продолжаем на правой ветке, продолжая от уже выбранного состояния и assignments
            return makeAbsolutelyTrue(n.right, leftResult.state, universe, leftResult.assignments);
        }

        if (node instanceof OrNode) {
            OrNode n = (OrNode) node;
            // OR: достаточно, чтобы true стала одна из веток.
            SearchResult leftResult = makeAbsolutelyTrue(n.left, deepCopy(state), universe);
            SearchResult rightResult = makeAbsolutelyTrue(n.right, deepCopy(state), universe);
            // Ties go to the left branch, because better() returns its first argument when sizes
            // are equal.
            return better(leftResult, rightResult);
        }

        // Это атом. Попробуем сделать его true один / несколько раз и выбрать минимальное дополнение.
        return makeAbsolutelyTrueAtom(
                (AtomNode) node,
                state,
                universe,
                new LinkedHashMap<>()
        );
    }

    /**
     * Вариант с уже существующим assignments (чтобы эти назначения могли переиспользоваться с AND веткой).
     * По сути идентично предыдущей функции, но сохраняет accumulated assignments.
     */
    private static SearchResult makeAbsolutelyTrue(
            Node node,
            Map<String, Constraint> state,
            Map<String, Set<String>> universe,
            LinkedHashMap<String, String> assignments
    ) {
        if (node instanceof AndNode) {
            AndNode n = (AndNode) node;
            if (n.left instanceof OrNode) {
                OrNode or = (OrNode) n.left;
                return makeAbsolutelyTrue(new OrNode(new AndNode(or.left, n.right), new AndNode(or.right, n.right)), state, universe, assignments);
            }
            if (n.left instanceof AndNode) {
                AndNode inner = (AndNode) n.left;
                return makeAbsolutelyTrue(new AndNode(inner.left, new AndNode(inner.right, n.right)), state, universe, assignments);
            }
            SearchResult leftResult = makeAbsolutelyTrue(n.left, state, universe, assignments);
            if (leftResult == null) return null;
            return makeAbsolutelyTrue(n.right, leftResult.state, universe, leftResult.assignments);
        }

        if (node instanceof OrNode) {
            OrNode n = (OrNode) node;
            // Each branch gets its own copies of state and assignments, so choices tried in one
            // branch do not leak into the other.
            SearchResult leftResult = makeAbsolutelyTrue(n.left, deepCopy(state), universe, new LinkedHashMap<>(assignments));
            SearchResult rightResult = makeAbsolutelyTrue(n.right, deepCopy(state), universe, new LinkedHashMap<>(assignments));
            return better(leftResult, rightResult);
        }

        // атом
        return makeAbsolutelyTrueAtom(
                (AtomNode) node,
                state,
                universe,
                assignments
        );
    }

    // ----------------------------------------------------------
    // Атом (конкретный предикат):
    //
    // Попробуем:
    //   - если атом уже гарантированно истинен по текущему состоянию — ничего не меняем,
    //   - иначе ищем минимальное назначение assignment параметра (param := value),
    //     которое делает атом подтверждённым истиной, и не противоречит ограничениям.
    //
    // Мы добавляем максимум 1 новый параметр на атом.
    // ----------------------------------------------------------
    private static SearchResult makeAbsolutelyTrueAtom(
            AtomNode atom,
            Map<String, Constraint> state,
            Map<String, Set<String>> universe,
            LinkedHashMap<String, String> assignments
    ) {
        // Если атом уже гарантированно истинен — просто возвращаем как есть.
        if (isGuaranteedTrue(atom, state)) {
            // Fresh copies, so this result shares no maps with the caller's state, which an OR
            // sibling may still use.
            return new SearchResult(deepCopy(state), new LinkedHashMap<>(assignments));
        }

        // У нас значит нет текущего гарантированно истинного покрытия для этого атома.
        // Будем пробовать кандидатные значения (от минимальных "своих" до possible universe),
        // выбирать то, которое даёт меньшее assignments дополнение.
        String name = atom.name;

        List<String> candidates = candidateValuesToForceTrue(atom, state, universe);
        SearchResult best = null;

        for (String cand : candidates) {
            // копия текущего состояния, чтобы не портить другие варианты
            Map<String, Constraint> trialState = deepCopy(state);

            // пытаемся навязать параметр=кандидат
            if (!apply(trialState, new EqNode(name, cand))) {
                // кандидат противоречит уже зафиксированным ограничениям — пропускаем
                continue;
            }

            // дополнение: добавляем назначение только если ранее не назначали этот параметр иначе
            LinkedHashMap<String, String> newAssignments = new LinkedHashMap<>(assignments);
            String prev = newAssignments.get(name);
            if (prev != null && !prev.equals(cand)) {
                // конфликт: параметр у нас уже зафиксирован в assignments другим значением
                continue;
            }
            newAssignments.put(name, cand);

            // Every candidate adds an assignment for the same name, so all results tie in size and
            // better() keeps the earliest one that applies. The order produced by
            // candidateValuesToForceTrue therefore decides which value is returned.
            SearchResult candidateResult =
                    new SearchResult(trialState, newAssignments);

            // выбираем лучший по количеству assignments
            best = better(best, candidateResult);
        }

        return best; // может быть null, если ни одного кандидата не подошло
    }

    // ----------------------------------------------------------
    // Проверка: гарантирован ли атом, исходя из текущего состояния?
    // Например EqNode(name, val) гарантирован, если Constraint.fixed == val
    // ----------------------------------------------------------
    private static boolean isGuaranteedTrue(AtomNode atom, Map<String, Constraint> state) {
        // A name absent from state has no known value, so no atom on it is proved true.
        Constraint c = state.get(atom.name);
        if (c == null) return false; // вообще не зафиксирован — доказать нельзя

        if (atom instanceof BoolNode) {
            BoolNode b = (BoolNode) atom;
            return isGuaranteedEq(c, b.value ? "true" : "false");
        }
        if (atom instanceof EqNode) {
            EqNode e = (EqNode) atom;
            return isGuaranteedEq(c, e.value);
        }
        if (atom instanceof NeqNode) {
            NeqNode n = (NeqNode) atom;
            return isGuaranteedNeq(c, n.value);
        }
        if (atom instanceof InNode) {
            InNode i = (InNode) atom;
            return isGuaranteedIn(c, i.values);
        }
        if (atom instanceof NotInNode) {
            NotInNode i = (NotInNode) atom;
            return isGuaranteedNotIn(c, i.values);
        }

        return false;
    }

    // c уже зафиксирован на value?
    private static boolean isGuaranteedEq(Constraint c, String value) {
        String v = normalizeValue(value);
        if (c.fixed != null) return c.fixed.equals(v);
        // An allowed set holding only this value counts the same as fixed.
        if (c.allowed != null && c.allowed.size() == 1 && c.allowed.contains(v)) return true;
        return false;
    }

    // мы уже знаем, что значение параметра != value ?
    private static boolean isGuaranteedNeq(Constraint c, String value) {
        String v = normalizeValue(value);
        if (c.fixed != null) return !c.fixed.equals(v);
        // With a whitelist, the atom holds exactly when the value is outside it. Without one, only
        // an explicit exclusion proves it.
        if (c.allowed != null) return !c.allowed.contains(v);
        return c.excluded.contains(v);
    }

    // гарантировано ли, что любое допустимое значение лежит в candidates?
    private static boolean isGuaranteedIn(Constraint c, Set<String> candidates) {
        Set<String> cand = new HashSet<>();
        for (String s : candidates) cand.add(normalizeValue(s));

        if (c.fixed != null) return cand.contains(c.fixed);
        if (c.allowed != null && !c.allowed.isEmpty()) {
            for (String v : c.allowed) {
                if (!cand.contains(v)) return false;
            }
            return true;
        }
        // Without a whitelist the value can still be anything, so membership is unproved.
        return false;
    }

    // гарантировано ли, что значение параметра никогда не попадёт в forbidden ?
    private static boolean isGuaranteedNotIn(Constraint c, Set<String> forbidden) {
        Set<String> f = new HashSet<>();
        for (String s : forbidden) f.add(normalizeValue(s));

        if (c.fixed != null) return !f.contains(c.fixed);
        if (c.allowed != null) {
            for (String v : c.allowed) {
                if (f.contains(v)) return false;
            }
            return !c.allowed.isEmpty();
        }
        // Without a whitelist, every forbidden value must already be excluded. An empty forbidden
        // list counts as proved here.
        return c.excluded.containsAll(f);
    }

    // ----------------------------------------------------------
    // candidateValuesToForceTrue:
    //   Возвращает список значений, которыми можно попробовать сделать атом истинным.
    //
    // Порядок:
    //   1. минимальные "сами навязанные", например == / in / true / false
    //   2. потом потенциальные значения из universe[atom.name],
    //      если нам их хватает, чтобы (например) уложиться под != / not in.
    // ----------------------------------------------------------
    private static List<String> candidateValuesToForceTrue(
            AtomNode atom,
            Map<String, Constraint> state,
            Map<String, Set<String>> universe
    ) {
        // будем складывать кандидатные значения в некий линк-упорядоченный set,
        // чтобы минимальные/рекомендуемые были в начале.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        Constraint c = state.get(atom.name);

        if (atom instanceof BoolNode) {
            BoolNode b = (BoolNode) atom;
            result.add(b.value ? "true" : "false");
            // но при этом нужно отсеять те, что уже запрещены в state.Constraint
            return filterPossible(result, c);
        }

        if (atom instanceof EqNode) {
            EqNode e = (EqNode) atom;
            result.add(normalizeValue(e.value));
            return filterPossible(result, c);
        }

        if (atom instanceof InNode) {
            InNode i = (InNode) atom;
            // i.values is a HashSet, so candidates come out in hash order, not in the order
            // written in the list. Because the earliest candidate wins, this order decides which
            // list member gets assigned.
            for (String v : i.values) result.add(normalizeValue(v));
            return filterPossible(result, c);
        }

        // != / not in у нас остаётся как "всё кроме запрещённого"
        // нам нужно выбрать значение из "возможных для атома" которое:
        //  - не запрещено
        //  - желательно встречается в universe                (то есть то, что реально использовалось выражением)
        // Возьмём universe[atom.name], из которого вычтем уже запрещённые в state.

        Set<String> universeForAtom = new LinkedHashSet<>(universe.getOrDefault(atom.name, Collections.emptySet()));
        if (c != null) {
            if (c.allowed != null) universeForAtom.addAll(c.allowed);
            if (c.fixed != null) universeForAtom.add(c.fixed);
        }

        if (atom instanceof NeqNode) {
            NeqNode n = (NeqNode) atom;
            String forbidden = normalizeValue(n.value);
            // кандидаты из universe, кроме forbidden
            for (String u : universeForAtom) {
                if (!u.equals(forbidden)) {
                    result.add(u);
                }
            }
            // если вдруг universe пустая (редко, но возможно), добавим "какое-нибудь", гарантированно отличающееся
            if (result.isEmpty()) {
                // Example: for "Mode != A" alone the universe is {A}, nothing else remains, and
                // __AUTO_VALUE_1__ is offered instead.
                result.add(makeSyntheticValue(atom.name, Set.of(forbidden), universe));
            }
            return filterPossible(result, c);
        }

        if (atom instanceof NotInNode) {
            NotInNode nIn = (NotInNode) atom;
            Set<String> forbidden = new HashSet<>();
            for (String s : nIn.values) forbidden.add(normalizeValue(s));
            for (String u : universeForAtom) {
                if (!forbidden.contains(u)) {
                    result.add(u);
                }
            }
            if (result.isEmpty()) {
                // попытаемся придумать значение которое заведомо не в forbidden
                result.add(makeSyntheticValue(atom.name, forbidden, universe));
            }
            return filterPossible(result, c);
        }

        // сюда не попадаем, т.к. все типы атомов обработаны выше.
        return List.of();
    }

    // Фильтрация кандидатных значений с учётом того, что уже зафиксировано/запрещено в Constraint
    private static List<String> filterPossible(Collection<String> candidates, Constraint c) {
        List<String> out = new ArrayList<>();
        for (String v : candidates) {
            String nv = normalizeValue(v);
            if (c != null) {
                if (c.fixed != null && !c.fixed.equals(nv)) continue;
                if (c.allowed != null && !c.allowed.contains(nv)) continue;
                if (c.excluded.contains(nv)) continue;
            }
            out.add(nv);
        }
        return out;
    }

    // Если в universe нет безопасных значений и мы хотим NE(...)
    // То придумаем явно "новое" нешаблонное значение
    private static String makeSyntheticValue(
            String name,
            Set<String> mustDifferFrom,
            Map<String, Set<String>> universe
    ) {
        Set<String> known = universe.getOrDefault(name, Collections.emptySet());
        int counter = 1;
        while (true) {
            // Counts up until the name clashes with neither set. Both sets are finite, so the loop
            // ends. Example: if the forbidden set holds __AUTO_VALUE_1__, the result is
            // __AUTO_VALUE_2__.
            String candidate = "__AUTO_VALUE_" + counter + "__";
            if (!mustDifferFrom.contains(candidate) && !known.contains(candidate)) {
                return candidate;
            }
            counter++;
        }
    }

    // ----------------------------------------------------------
    // collectValueUniverse:
    //   проходит весь AST в NNF и для каждого параметра
    //   собирает все значения, которые там мелькнули (eq, neq, in, not in, bool).
    // ----------------------------------------------------------
    private static void collectValueUniverse(Node node, Map<String, Set<String>> universe) {
        if (node instanceof AndNode) {
            AndNode n = (AndNode) node;
            collectValueUniverse(n.left, universe);
            collectValueUniverse(n.right, universe);
            return;
        }
        if (node instanceof OrNode) {
            OrNode n = (OrNode) node;
            collectValueUniverse(n.left, universe);
            collectValueUniverse(n.right, universe);
            return;
        }
        if (node instanceof NotNode) {
            // по идее после NNF не должно быть NotNode,
            // но если вдруг — просто пройдёмся дальше:
            NotNode nn = (NotNode) node;
            collectValueUniverse(nn.inner, universe);
            return;
        }
        if (node instanceof AtomNode) {
            AtomNode atom = (AtomNode) node;
            Set<String> set = universe.computeIfAbsent(atom.name, k -> new LinkedHashSet<>());

            // Both truth values are added whatever the flag's polarity, so a != or not in on the
            // flag has the opposite value to choose.
            if (atom instanceof BoolNode) {
                set.add("true");
                set.add("false");
                return;
            }
            if (atom instanceof EqNode) {
                EqNode e = (EqNode) atom;
                set.add(normalizeValue(e.value));
                return;
            }
            if (atom instanceof NeqNode) {
                NeqNode n = (NeqNode) atom;
                set.add(normalizeValue(n.value));
                return;
            }
            if (atom instanceof InNode) {
                InNode i = (InNode) atom;
                for (String v : i.values) set.add(normalizeValue(v));
                return;
            }
            if (atom instanceof NotInNode) {
                NotInNode i = (NotInNode) atom;
                for (String v : i.values) set.add(normalizeValue(v));
                return;
            }
        }
    }

    // ----------------------------------------------------------
    // SearchResult: промежуточный результат поиска:
    //   - state: актуальное состояние ограничений
    //   - assignments: какие параметры мы вынуждены были назначить,
    //                  чтобы всё стало абсолютно истинным
    // ----------------------------------------------------------
    private static final class SearchResult {
        /**
         * Neither map is changed once a result is built. Later steps copy before adding, so one
         * result can feed the next AND step without affecting sibling results.
         */
        final Map<String, Constraint> state;
        final LinkedHashMap<String, String> assignments;

        SearchResult(Map<String, Constraint> state,
                     LinkedHashMap<String, String> assignments) {
            this.state = state;
            this.assignments = assignments;
        }
    }

    // Сравнение двух результатов: побеждает тот, где меньше assignments
    private static SearchResult better(SearchResult a, SearchResult b) {
        // Null means impossible and loses to any result. Equal sizes keep a.
        if (a == null) return b;
        if (b == null) return a;
        if (a.assignments.size() <= b.assignments.size()) return a;
        return b;
    }
}
