/*
 * Read-only record of one entry from the top-200 drug statistics, built by PhpJsonStatsTopDrug200
 * from the reply fields id, drug_id, rank and total_rxs.
 */
package com.galretia.phpjson;

public class TopDrug {
    int id;
    int rank;
    int drugId;
    int totalRxs;
    
    /**
     * The parameter order is id, drugId, rank, totalRxs, which differs from the field order, so
     * callers must pass the values in this order.
     */
    public TopDrug(int id, int drugId, int rank, int totalRxs) {
        this.id = id;
        this.drugId = drugId;
        this.rank = rank;
        this.totalRxs = totalRxs;
    }

    public int getId() {
        return id;
    }

    public int getDrugId() {
        return drugId;
    }

    public int getRank() {
        return rank;
    }

    public int getTotalRxs() {
        return totalRxs;
    }
}
