/*
 * Keeps TNS entries, domains and tags in static in-memory lists filled once when the class loads,
 * and answers the ITnsNamesService calls from them with no external store. Entries are keyed by an
 * id of the form code.domainCode, matched ignoring case. updateTnsItem builds that key and uses
 * findById and delete to detect clashes and renames. Because the lists are static, every instance
 * and caller shares and changes the same data, and the domain and tag getters hand out the live
 * lists.
 */
package com.cytalia.core.services;

import com.cytalia.core.Utils;
import com.cytalia.core.domain.LicInfo;
import com.cytalia.core.domain.Response;
import com.cytalia.core.domain.TnsDomain;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.TnsItemListResult;
import com.cytalia.core.domain.TnsTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * ITnsNamesService mock implementation
 * 
 */
@Service
public class TnsNamesMockServiceImpl extends AbstractService implements ITnsNamesService {

    static final List<TnsItem> TNS_LIST = new ArrayList<TnsItem>();
    static final List<TnsDomain> TNS_DOMAIN_LIST = new ArrayList<TnsDomain>();
    static final List<TnsTag> TNS_TAG_LIST = new ArrayList<TnsTag>();

    static {
        TNS_DOMAIN_LIST.add(new TnsDomain("EXAMPLE.COM"));
        TNS_DOMAIN_LIST.add(new TnsDomain("EXAMPLE.NET"));

        TNS_LIST.add(new TnsItem("db1", TNS_DOMAIN_LIST.get(0), "db1_val"));
        TNS_LIST.add(new TnsItem("db2", TNS_DOMAIN_LIST.get(0), "db2_val"));
        TNS_LIST.add(new TnsItem("db3", TNS_DOMAIN_LIST.get(0), "db3_val"));
        TNS_LIST.add(new TnsItem("db4", TNS_DOMAIN_LIST.get(0), "db4_val"));
        TNS_LIST.add(new TnsItem("db5", TNS_DOMAIN_LIST.get(1), "db5_val"));
        TNS_LIST.add(new TnsItem("db6", TNS_DOMAIN_LIST.get(1), "db6_val"));
        TNS_LIST.add(new TnsItem("db7", TNS_DOMAIN_LIST.get(1), "db7_val"));
        TNS_LIST.add(new TnsItem("db8", TNS_DOMAIN_LIST.get(1), "db8_val"));

        TNS_TAG_LIST.add(new TnsTag("TEST_DB"));
        TNS_TAG_LIST.add(new TnsTag("PROD_DB"));
    }

    /**
     * Removes at most one entry, the first whose id matches item's id ignoring case, and returns
     * an empty Response either way. The loop breaks right after remove because iterating an
     * ArrayList after a structural change throws ConcurrentModificationException.
     */
    @Override
    public Response<Void> delete(TnsItem item) {
        Response<Void> result = new Response<Void>();

        for (TnsItem tnsItem : TNS_LIST) {
            if (tnsItem.getId().equalsIgnoreCase(item.getId())) {
                TNS_LIST.remove(tnsItem);
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first entry whose id matches ignoring case, or null when none does, including
     * for a null id.
     */
    @Override
    public TnsItem findById(String id) {
        for (TnsItem tnsItem : TNS_LIST) {
            if (tnsItem.getId().equalsIgnoreCase(id)) {
                return tnsItem;
            }
        }

        return null;
    }

    @Override
    public Response<Boolean> updateTnsItem(TnsItem item) {
        Response<Boolean> result = new Response<Boolean>();

        // The key this code and domain require, e.g. code "db9" in domain "EXAMPLE.COM" gives
        // "db9.EXAMPLE.COM".
        String id = item.getCode() + "." + item.getDomain().getCode();
        TnsItem foundCopy = findById(id);

        // Proceeds when the item keeps its current key or when no entry holds the derived key yet.
        // A new item, or a rename onto a key already in use, yields false and changes nothing.
        if ((item.getId() != null && id.equalsIgnoreCase(item.getId())) || foundCopy == null) {
            // A null id marks a new item, and the caller's own object is stored.
            if (item.getId() == null) {
                item.setId(item.getCode() + "." + item.getDomain().getCode());
                TNS_LIST.add(item);

                result.setObject(true);
            } else {
                // Rename case: editing "db1.EXAMPLE.COM" to code "db9" finds no "db9.EXAMPLE.COM",
                // so the old entry is deleted by its old id and a fresh entry under the new key
                // receives the fields below.
                if (foundCopy == null || !id.equalsIgnoreCase(item.getId())) {
                    delete(item);

                    foundCopy = new TnsItem();
                    foundCopy.setId(id);
                    TNS_LIST.add(foundCopy);
                }

                foundCopy.setCode(item.getCode());
                foundCopy.setDomain(item.getDomain());
                foundCopy.setValue(item.getValue());
                foundCopy.setComment(item.getComment());

                result.setObject(true);
            }
        } else {
            result.setObject(false);
        }

        return result;
    }

    /**
     * Adds the tag only when no tag has the same code ignoring case; a duplicate is dropped
     * silently.
     */
    @Override
    public void updateTnsTag(TnsTag item) {
        boolean found = false;

        for (TnsTag tag : TNS_TAG_LIST) {
            if (tag.getCode().equalsIgnoreCase(item.getCode())) {
                found = true;
                break;
            }
        }

        if (!found) {
            TNS_TAG_LIST.add(item);
        }
    }

    @Override
    public TnsItemListResult findAll() {
        TnsItemListResult listResult = new TnsItemListResult();

        // Only this copy is sorted, so the shared list keeps its insertion order, but its elements
        // are the stored objects themselves.
        List<TnsItem> list = new ArrayList<TnsItem>();
        list.addAll(TNS_LIST);
        Collections.sort(list, new Comparator<TnsItem>() {

            @Override
            public int compare(TnsItem first, TnsItem second) {
                return Utils.compare(first.getId(), second.getId());
            }

        });

        listResult.setList(list);
        listResult.setTotalCount(list.size());
        listResult.setLimited(false);

        return listResult;
    }

    @Override
    public TnsItem findByCode(String code) {
        // Because findAll sorts by id, when the same code exists in several domains the entry with
        // the lowest id by Utils.compare wins.
        TnsItemListResult listResult = findAll();
        listResult.setLimited(false);

        for (TnsItem item : listResult.getList()) {
            if (code.equalsIgnoreCase(item.getCode())) {
                return item;
            }
        }

        return null;
    }

    @Override
    public List<String> getBaseNamesList() {
        // Arrays.asList gives a fixed-size list: sorting in place works, but adding or removing
        // elements throws UnsupportedOperationException.
        List<String> baseList = Arrays.asList("dc=example,dc=com", "dc=example,dc=net");
        Collections.sort(baseList);

        return baseList;
    }

    @Override
    public List<TnsDomain> getDomainList() {
        return TNS_DOMAIN_LIST;
    }

    @Override
    public List<TnsTag> getTagList() {
        return TNS_TAG_LIST;
    }

    @Override
    public LicInfo getLicInfo() {
        // A new object with fixed values is built on each call; expired is set directly and is not
        // derived from the dates.
        LicInfo licInfo = new LicInfo();
        licInfo.setLicenceNumber("1234567890");
        licInfo.setCurrentVersion("1.0.0");
        licInfo.setCustomerCompany("Mock Company");
        licInfo.setCustomerContactAddress("Home Street 1");
        licInfo.setCustomerContactEmail("person@mock.com");
        licInfo.setCustomerContactPerson("Mock Person");
        licInfo.setExpired(false);
        licInfo.setLicenceExpires(Utils.parseDate("2020-01-01"));
        licInfo.setLicenceFrom(Utils.parseDate("2013-01-01"));
        licInfo.setLicType(LicInfo.LicType.ENTERPRISE);

        return licInfo;

    }

}
