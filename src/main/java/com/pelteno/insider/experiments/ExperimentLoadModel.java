/*
 * Mutable holder for one experiment's load record: app version, experiment and variant ids, an
 * active flag and the received experiment kept as a string, with plain getters and setters.
 */
package com.pelteno.insider.experiments;

public class ExperimentLoadModel {
    private String appVersion;
    private int experimentId;
    private int variantId;
    private boolean active;
    private String receivedExperiment;

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getExperimentId() {
        return experimentId;
    }

    public void setExperimentId(int experimentId) {
        this.experimentId = experimentId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getReceivedExperiment() {
        return receivedExperiment;
    }

    public void setReceivedExperiment(String receivedExperiment) {
        this.receivedExperiment = receivedExperiment;
    }

    @Override
    public String toString() {
        // Prints appVersion, experimentId, active and receivedExperiment; variantId is not
        // included.
        return "ExperimentLoadModel{" +
                "appVersion='" + appVersion + '\'' +
                ", experimentId=" + experimentId +
                ", active=" + active +
                ", receivedExperiment='" + receivedExperiment + '\'' +
                '}';
    }
}
