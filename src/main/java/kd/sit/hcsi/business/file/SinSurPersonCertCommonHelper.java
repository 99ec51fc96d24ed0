/*
 * Refreshes the cert numbers on social insurance person records. Certs are loaded for the given
 * person ids. Each person record selected by person index id then takes the cert number of its
 * linked person.
 */
package kd.sit.hcsi.business.file;

import java.util.*;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SinSurPersonCertCommonHelper {

    public static void calPersonCertByIndexId(List<Long> personIndexIds, List<Long> personIds) {
        DynamicObject[] certs = HRBaseServiceHelper.create("hrpi_percert").query(new QFilter("person.id", "in", personIds).toArray());
        // When one person has several certs, the merge function keeps the first one returned
        // instead of letting toMap throw on the duplicate key.
        Map<Long, String> certNumbers = Arrays.stream(certs).collect(Collectors.toMap(c -> c.getLong("person.id"), c -> c.getString("number"), (a, b) -> a));
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hcsi_sinsurperson");
        DynamicObject[] persons = helper.query(new QFilter("personindex.id", "in", personIndexIds).toArray());
        for (DynamicObject person : persons) {
            // A record whose person has no loaded cert keeps its stored number. Records outside
            // personIndexIds are never loaded and so stay untouched.
            person.set("certnumber", certNumbers.getOrDefault(person.getLong("person.id"), person.getString("certnumber")));
        }
        helper.save(persons);
    }
}
