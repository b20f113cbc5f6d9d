package proto;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ad SDK's ad response: the candidate packages with their weights. */
public final class AdResponse {
    private final boolean hasFill;
    private final String unitId, packageName;
    private final List<String> packages;
    private final List<Integer> weights;

    private AdResponse(Builder builder) {
        // hasFill is derived here from whether any package was added, and unitId and packageName
        // are always empty, while a protobuf message carries these as fields set by the builder.
        hasFill = !builder.packages.isEmpty();
        unitId = builder.unitId;
        packageName = builder.packageName;
        packages = builder.packages;
        weights = builder.weights;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean getHasFill() { return hasFill; }

    public String getUnitId() { return unitId; }

    public String getPackageName() { return packageName; }

    public int getAdPackageCount() { return packages.size(); }

    public String getAdPackage(int index) { return packages.get(index); }

    public int getAdWeight(int index) { return weights.get(index); }

    public static final class Builder {
        private final String unitId = "", packageName = "";
        private final List<String> packages = new ArrayList<>();
        private final List<Integer> weights = new ArrayList<>();

        public Builder addAd(String adPackage, int weight) { packages.add(adPackage); weights.add(weight); return this; }

        public AdResponse build() { return new AdResponse(this); }
    }
}
