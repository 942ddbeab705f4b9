/*
 * Read-only record of one entry from the rating statistics, built by PhpJsonStatsTopRating100 from
 * the reply fields drug_id, rating_count and average_rating.
 */
package com.galretia.phpjson;

public class TopDrugRating {
    int drugId;
    int ratingCount;
    /**
     * Holds the average exactly as the text sent by the server; it is not converted to a number.
     */
    String averageRating;

    public TopDrugRating(int drugId, int ratingCount, String averageRating) {
        this.drugId = drugId;
        this.ratingCount = ratingCount;
        this.averageRating = averageRating;
    }

    public int getDrugId() {
        return drugId;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getAverageRating() {
        return averageRating;
    }
}
