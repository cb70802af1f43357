/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package io.presage.common.network.models;

public class RewardItem {
    private final String name, value;

    public RewardItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public String getValue() { return value; }
}
