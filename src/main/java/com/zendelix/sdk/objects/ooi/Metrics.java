/*
 * Track statistics in four nested groups (elevation, distance, duration and speed) plus an overall
 * length. Each value is a boxed Double, so a missing measurement stays null instead of reading as
 * 0. Distance, duration and speed are further split into up-hill, down-hill and flat parts.
 */
package com.zendelix.sdk.objects.ooi;

/** Measured values of a track: altitudes and distances in m, durations in min, speeds in km/h. */
public class Metrics {
    private Elevation elevation;
    private Distance distance;
    /**
     * Kept apart from Distance, and nothing here relates it to total or track.
     */
    private Double length;
    private Duration duration;
    private Speed speed;

    public Elevation getElevation() {
        return elevation;
    }

    public Distance getDistance() {
        return distance;
    }

    public Double getLength() {
        return length;
    }

    public Duration getDuration() {
        return duration;
    }

    public Speed getSpeed() {
        return speed;
    }

    /**
     * Highest and lowest altitude, in metres.
     */
    public static class Elevation {
        private Double maxAltitude;
        private Double minAltitude;

        public Double getMaxAltitude() {
            return maxAltitude;
        }

        public Double getMinAltitude() {
            return minAltitude;
        }
    }

    /**
     * Distances in metres: total, track, and the up-hill, down-hill and flat parts. Nothing here
     * checks that the parts add up to the total.
     */
    public static class Distance {
        private Double total;
        private Double track;
        private Double upHill;
        private Double downHill;
        private Double flat;

        public Double getTotal() {
            return total;
        }

        public Double getTrack() {
            return track;
        }

        public Double getUpHill() {
            return upHill;
        }

        public Double getDownHill() {
            return downHill;
        }

        public Double getFlat() {
            return flat;
        }
    }

    /**
     * Durations in minutes. Moving and minimal are separate measures, with the same up-hill,
     * down-hill and flat split.
     */
    public static class Duration {
        private Double moving;
        private Double minimal;
        private Double upHill;
        private Double downHill;
        private Double flat;

        public Double getMoving() {
            return moving;
        }

        public Double getMinimal() {
            return minimal;
        }

        public Double getUpHill() {
            return upHill;
        }

        public Double getDownHill() {
            return downHill;
        }

        public Double getFlat() {
            return flat;
        }
    }

    /**
     * Speeds in km/h: average, maximum and the split by gradient.
     */
    public static class Speed {
        private Double average;
        private Double max;
        private Double upHill;
        private Double downHill;
        private Double flat;

        public Double getAverage() {
            return average;
        }

        public Double getMax() {
            return max;
        }

        public Double getUpHill() {
            return upHill;
        }

        public Double getDownHill() {
            return downHill;
        }

        public Double getFlat() {
            return flat;
        }
    }
}
