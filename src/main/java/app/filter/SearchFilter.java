package app.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An endpoint-discovery filter as a subscriber sends it: the service id, the channels it may be
 * reached on (comma-separated "Channels"), whether the device must share the account (plain or
 * strict), and whether the search is timed or runs on named transports. Equal parameters are the
 * same filter.
 */
public final class SearchFilter {
    public static final List<String> ALL_ACCOUNT_CHANNELS = Collections.unmodifiableList(Arrays.asList("inet"));

    public final Map<String, String> params;
    public final HashMap<String, String> filterMap;
    public final Boolean sameAccount;
    public final Boolean strictMatch;

    public SearchFilter(HashMap params) {
        // The map is copied, so later changes to the caller's map alter neither this filter nor
        // its hash. params refers to the same copy.
        this.filterMap = new HashMap<String, String>(params);
        this.params = this.filterMap;
        // Boolean.valueOf is true only for "true" in any case. A missing key gives false.
        this.sameAccount = Boolean.valueOf((String) params.get("SameAccount"));
        this.strictMatch = Boolean.valueOf((String) params.get("StrictMatch"));
    }

    public String getAccountId() {
        return params.get("ServiceId");
    }

    public boolean isTimedSearch() {
        return Boolean.parseBoolean(params.get("TimedSearch"));
    }

    public List<String> getActiveTransports() {
        return parseChannels(params.get("ActiveTransports"));
    }

    /**
     * The names in a comma-separated list, in a list the caller may change; empty for none.
     */
    public static List<String> parseChannels(String channels) {
        ArrayList<String> list = new ArrayList<>();
        if (channels != null) {
            // For example, "a, ,b" gives [a, b]: blank entries are dropped and names are trimmed.
            for (String channel : channels.split(",")) {
                if (!channel.trim().isEmpty()) {
                    list.add(channel.trim());
                }
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object other) {
        // Only params decides equality and hash, so two filters with the same entries count as one
        // filter.
        return other instanceof SearchFilter && params.equals(((SearchFilter) other).params);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
