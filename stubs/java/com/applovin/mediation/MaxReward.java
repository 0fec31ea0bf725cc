// Stand-in for AppLovin MAX's MaxReward.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();

    static MaxReward create(final int amount, final String label) {
        return new MaxReward() {
            public String getLabel() { return label; }

            public int getAmount() { return amount; }

            public String toString() { return amount + " " + label; }
        };
    }
}
