/*
 * Bundles status entries, boolean checks, constant rules, expression variables and embedded-object
 * entries for validation, along with base checks and delays that go to ElementLists. Each list
 * comes with its own count from the caller. The has queries read those counts, not the list sizes,
 * so the two agree only if the caller keeps them in step. All state is set once in the constructor
 * and read back through getters.
 */
package com.miremex.ui;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public final class ValidationConfig extends ElementLists {
    private final List<IStatus> statuses;
    private final List<BooleanCheck> items;
    private final int itemCount;
    private final List<BooleanCheck> extraItems;
    private final int extraCount;
    private final List<ConstantBooleanCheck> rules;
    private final int ruleCount;
    private final List<ConstantBooleanCheck> extraRules;
    private final int extraRuleCount;
    private final List<ExpressionVariable> groups;
    private final int groupCount;
    private final List<EmbeddedObjectInfo> entries;
    private final boolean enabled;

    public ValidationConfig(List<IStatus> statuses, List<BooleanCheck> baseChecks, List<DelayDescriptor> delays, List<BooleanCheck> items, int itemCount, List<BooleanCheck> extraItems, int extraCount, List<ConstantBooleanCheck> rules, int ruleCount, List<ConstantBooleanCheck> extraRules, int extraRuleCount, List<ExpressionVariable> groups, int groupCount, List<EmbeddedObjectInfo> entries, boolean enabled) {
        // baseChecks and delays go to the superclass; every other list passes through copyOrEmpty
        // before being stored, and each count is kept as given without being checked against its
        // list.
        super(baseChecks, delays);
        this.statuses = copyOrEmpty(statuses);
        this.items = copyOrEmpty(items);
        this.itemCount = itemCount;
        this.extraItems = copyOrEmpty(extraItems);
        this.extraCount = extraCount;
        this.rules = copyOrEmpty(rules);
        this.ruleCount = ruleCount;
        this.extraRules = copyOrEmpty(extraRules);
        this.extraRuleCount = extraRuleCount;
        this.groups = copyOrEmpty(groups);
        this.groupCount = groupCount;
        this.entries = copyOrEmpty(entries);
        this.enabled = enabled;
    }

    public List<IStatus> getStatuses() {
        return this.statuses;
    }

    public List<BooleanCheck> getItems() {
        return this.items;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public List<BooleanCheck> getExtraItems() {
        return this.extraItems;
    }

    public int getExtraCount() {
        return this.extraCount;
    }

    public List<ConstantBooleanCheck> getRules() {
        return this.rules;
    }

    public int getRuleCount() {
        return this.ruleCount;
    }

    public List<ConstantBooleanCheck> getExtraRules() {
        return this.extraRules;
    }

    public int getExtraRuleCount() {
        return this.extraRuleCount;
    }

    public List<ExpressionVariable> getGroups() {
        return this.groups;
    }

    public int getGroupCount() {
        return this.groupCount;
    }

    public List<EmbeddedObjectInfo> getEntries() {
        return this.entries;
    }

    /**
     * True when any of the three counts is positive; for example ruleCount 0, extraRuleCount 0 and
     * groupCount 2 gives true even if rules and extraRules hold nothing.
     */
    public boolean hasRules() {
        return this.extraRuleCount > 0 || this.ruleCount > 0 || this.groupCount > 0;
    }

    /**
     * Looks only at the two item counts, never at items or extraItems themselves.
     */
    public boolean hasItems() {
        return this.extraCount > 0 || this.itemCount > 0;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isEmpty() {
        // Besides the superclass test, only entries is consulted; statuses, items, rules and
        // groups do not affect emptiness here.
        return super.isEmpty() && this.entries.isEmpty();
    }

    public static ValidationConfig empty() {
        // Every list is null and every count zero, so hasRules, hasItems and isEnabled all return
        // false on the result.
        return new ValidationConfig(null, null, null, null, 0, null, 0, null, 0, null, 0, null, 0, null, false);
    }
}
