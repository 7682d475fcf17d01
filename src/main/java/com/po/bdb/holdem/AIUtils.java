/*
 * Counts straight draws by marking ranks present and sliding a five-slot window over them.
 */
package com.po.bdb.holdem;

public class AIUtils {
    public static int getNumOneCardStraights(Card[] hand) {
        int[] allRanks = new int[14];
        for (Card c : hand) allRanks[c.rank.value-1] = 1;
        allRanks[0] = allRanks[13];
        int numConnected = 0;
        int i;
        for (i = 0; i < 4; i++) numConnected += allRanks[i];
        int numStraightDraws = 0;
        // Each window spans slots i-4..i and scores when exactly four are marked; slot 0 mirrors
        // slot 13.
        for (i = 4; i < allRanks.length; i++) {
            numConnected += allRanks[i];
            if (numConnected == 4) numStraightDraws++;
            numConnected -= allRanks[i-4];
        }
        return numStraightDraws;
    }
}
