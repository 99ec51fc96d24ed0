// Stand-in for the platform's query filter: conditions ANDed, "=" and "in", values compared as text.
package kd.bos.orm.query;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        return conditions.stream().allMatch(c -> {
            String actual = String.valueOf(row.get(c[0]));
            // Any operator but "in", even ">", is tested as text equality here, unlike the
            // platform's filter.
            return "in".equals(c[1])
                    ? ((Collection<?>) c[2]).stream().anyMatch(v -> String.valueOf(v).equals(actual))
                    : String.valueOf(c[2]).equals(actual);
        });
    }
}
