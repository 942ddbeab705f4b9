/*
 * Read-only record of one entry from the comment statistics, built by PhpJsonStatsTopComment100
 * from the reply fields drug_id, comment_count and digg_count.
 */
package com.galretia.phpjson;

public class TopDrugComment {
    int drugId;
    int commentCount;
    int diggCount;

    /**
     * Stores the three counts unchanged; the getters are the only public access to them.
     */
    public TopDrugComment(int drugId, int commentCount, int diggCount) {
        this.drugId = drugId;
        this.commentCount = commentCount;
        this.diggCount = diggCount;
    }

    public int getDrugId() {
        return drugId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getDiggCount() {
        return diggCount;
    }
    
    
}
