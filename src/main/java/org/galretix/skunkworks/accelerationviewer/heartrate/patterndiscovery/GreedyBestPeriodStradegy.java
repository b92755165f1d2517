/*
 * Keeps one running best Period out of those passed to addPeriod, ranking more beats first and
 * then a lower prsd. addPeriod drops periods with fewer than three beats or a prsd above maxPrsd.
 * Until a period is accepted, getBestPeriod returns an empty Period with beat count 0. Because
 * candidates are compared only with the current best, the result depends on the order periods
 * arrive in.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery;

public class GreedyBestPeriodStradegy implements Strategy {
    private static class GreedyBestPeriod {
        Period bestPeriod = new Period(0, new double[] {});
        private final double maxPrsd;

        public GreedyBestPeriod(double maxPrsd) {
            this.maxPrsd = maxPrsd;
        }

        public void add(Period period) {
            if (period.getPrsd() > maxPrsd) {
                return;
            }
            if (bestPeriod.getBeatCount() == 0) {
                newBestPeriod(period);
                return;
            }

            if (period.getBeatCount() > bestPeriod.getBeatCount()) {
                // A candidate with more beats is refused when its prsd is over twice the best's.
                // With a best prsd of 2, a candidate at 4.5 gives 225 and is dropped, while 4
                // gives exactly 200 and wins.
                if (bestPeriod.getPrsd() > 0 && period.getPrsd() / bestPeriod.getPrsd() * 100 > 200) {
                    return;
                }
                if (bestPeriod.getPrsd() == 0 && period.getPrsd() > maxPrsd) {
                    return;
                }
                newBestPeriod(period);
                return;
            }

            // With fewer beats, or with equal beats and no lower prsd, the current best stays.
            if (period.getBeatCount() == bestPeriod.getBeatCount()) {
                if (period.getPrsd() < bestPeriod.getPrsd()) {
                    newBestPeriod(period);
                    return;
                }
            }
        }

        private void newBestPeriod(Period period) {
            bestPeriod = period;
        }
    }

    private final double maxPrsd;
    private final GreedyBestPeriod bestPeriod;

    public GreedyBestPeriodStradegy(double maxPrsd) {
        this.maxPrsd = maxPrsd;
        bestPeriod = new GreedyBestPeriod(maxPrsd);
    }

    @Override
    public void addPeriod(Period period) {
        if (period.getBeatCount() >= 3 && period.prsd <= maxPrsd) {
            bestPeriod.add(period);
        }
    }

    @Override
    public Period getBestPeriod() {
        return bestPeriod.bestPeriod;
    }

}
