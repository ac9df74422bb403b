/*
 * Serializable evaluation of one order: three integer scores, per-product evaluations, an auto
 * flag, a comment and a creation time.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;

public class OrderEvaluationModel implements Serializable {

    public Long id;

    public int logisticsScore;

    public int deliveryScore;

    public int attitudeScore;

    private boolean auto;

    /**
     * Starts as an empty LinkedHashSet, which keeps insertion order and skips equal entries.
     */
    public Collection<ProductEvaluationModel> productEvaluations = new LinkedHashSet<ProductEvaluationModel>();

    private String comment;

    private String createTime;
}
