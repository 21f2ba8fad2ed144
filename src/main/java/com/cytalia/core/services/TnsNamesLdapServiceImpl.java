/*
 * Reads and writes TNS entries kept as LDAP entries under cn=OracleContext beneath each configured
 * base name. setDbDomains turns a comma-separated domain list into parallel lists of dotted
 * domains and dc= base names. loadAll searches one level under each base, and getTnsItem maps the
 * attributes back into items whose id is the name plus the dotted domain; buildDn does the reverse
 * for lookups, deletes and writes. findAll sorts by id and keeps only the first ten items unless
 * the licence is enterprise. updateTnsItem requires an admin, handles renames by deleting the old
 * entry, and allows creation under the same licence rule.
 */
package com.cytalia.core.services;

import com.cytalia.core.Utils;
import com.cytalia.core.domain.LicInfo;
import com.cytalia.core.domain.Response;
import com.cytalia.core.domain.TnsDomain;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.TnsItemListResult;
import com.cytalia.core.domain.TnsTag;
import com.cytalia.core.domain.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.stereotype.Service;

/**
 * An implementation of ITnsNamesService using LDAP source
 */
@Service
public class TnsNamesLdapServiceImpl extends AbstractService implements ITnsNamesService {
    static final Logger logger = LoggerFactory.getLogger(TnsNamesLdapServiceImpl.class);

    /**
     * Reads match entries of either object class; writes always create orclNetService entries.
     */
    static final String TNS_LDAP_FILTER = "(|(objectClass=orclNetService)(objectClass=orclService))";
    /**
     * The lazy group captures each dc value up to the next comma or the end, so "dc=db,dc=example"
     * yields "db" then "example".
     */
    static final Pattern DC_PATTERN = Pattern.compile("dc=(.*?)(,|$)");

    String dbDomains;

    // list of domains (db.example.com)
    final List<TnsDomain> dbDomainsList = new ArrayList<TnsDomain>();

    // list of baseNames (dc=db,dc=example,dc=com)
    final List<String> baseNamesList = new ArrayList<String>();

    /**
     * Created in initialize and null until then, so getLicInfo and everything using it depend on
     * initialize having run.
     */
    LicServiceImpl licService;

    LdapTemplate ldapTemplate;

    public LdapTemplate getLdapTemplate() {
        return ldapTemplate;
    }

    public void setLdapTemplate(LdapTemplate ldapTemplate) {
        this.ldapTemplate = ldapTemplate;
    }

    /**
     * @param id - item id, composed of name and postfix: xxx.yy.zz
     * @return DN object
     */
    public Name buildDn(String id) {
        // The first part becomes the escaped cn under cn=OracleContext and the remaining parts
        // become dc components. For example, "orcl.db.example" becomes
        // "cn=orcl,cn=OracleContext,dc=db,dc=example"; a one-part id gets no dc parts.
        if (id == null)
            return null;

        String[] arr = StringUtils.split(id, '.');

        // StringUtils.split drops empty tokens, so "" or "." yields zero parts.
        if (arr.length == 0) {
            logger.error("Cannot parse db item");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                sb.append("cn=");
                sb.append(Rdn.escapeValue(arr[i]));
                sb.append(",cn=OracleContext");
            } else {
                sb.append(",dc=");
                sb.append(Rdn.escapeValue(arr[i]));
            }
        }

        return LdapUtils.newLdapName(sb.toString());
    }

    /**
     * @param item - item
     * @return attributes of LDAP object
     */
    public Attributes buildAttributes(TnsItem item) {
        // Needs at least two id parts, but only the first becomes cn, because the domain is
        // carried by the DN. A one-part id returns null.
        Attributes attributes = new BasicAttributes();
        BasicAttribute ocattr = new BasicAttribute("objectclass");
        ocattr.add("top");
        ocattr.add("orclNetService");

        String[] arr = item.getId().split("\\.");
        if (arr.length < 2) {
            logger.error("Cannot parse db item: " + item.getId());
            return null;
        }

        // get name
        String name = arr[0];

        BasicAttribute cn = new BasicAttribute("cn", name);
        BasicAttribute orclNetDescString = new BasicAttribute("orclNetDescString", item.getValue());
        attributes.put(ocattr);
        attributes.put(cn);
        attributes.put(orclNetDescString);

        // A blank comment leaves out the description attribute entirely.
        if (item.getComment() != null && item.getComment().trim().length() > 0) {
            BasicAttribute description = new BasicAttribute("description", item.getComment());
            attributes.put(description);
        }
        return attributes;
    }

    @Override
    public Response<Void> delete(TnsItem tnsItem) {
        Response<Void> response = new Response<Void>();
        // When the admin check marks the response as requiring authentication, it returns before
        // any LDAP change.
        User user = checkAdmin(response);
        if (response.isRequiresAuth())
            return response;

        logger.info("[{}] Deleting TNS item id={}, code={}, value={}", user.getLogin(), tnsItem.getId(),
                tnsItem.getCode(), tnsItem.getValue());
        Name dn = buildDn(tnsItem.getId());
        // Non-recursive unbind removes only this entry; ids that yield no DN are silently skipped.
        if (dn != null)
            this.getLdapTemplate().unbind(dn, false);
        return response;
    }

    @Override
    public TnsItem findById(String id) {

        Name dn = buildDn(id);
        if (dn == null) {
            return null;
        }
        final String finalDn = dn.toString();
        List<TnsItem> arr = null;
        try {
            // OBJECT_SCOPE reads only the entry at the DN itself, and the full DN is passed so the
            // domain is taken from its dc parts.
            arr = ldapTemplate.search(dn, TNS_LDAP_FILTER, SearchControls.OBJECT_SCOPE,
                    new AttributesMapper() {
                        public Object mapFromAttributes(Attributes attrs) throws NamingException {

                            return getTnsItem(attrs, finalDn);

                        }
                    });
        } catch (NameNotFoundException nfe) {
            logger.info("Item not found: {}", id);
            return null;
        } catch (Exception e) {
            logger.error("Cannot load tns items", e);
            throw new RuntimeException("Cannot load tns items", e);
        }
        // An existing entry matching neither object class yields no result and is reported as
        // null.
        if (arr == null || arr.size() != 1) {
            return null;
        }
        return arr.get(0);
    }

    @Override
    public TnsItem findByCode(String code) {
        // Scans findAll, so without enterprise only the first ten items by id are searched; when
        // several domains share a code, the first in id order wins.
        List<TnsItem> itemList = findAll().getList();
        for (TnsItem item : itemList) {
            if (code.equalsIgnoreCase(item.getCode())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The cn value becomes the code and the dc parts of the DN become the domain, so cn "orcl"
     * under "dc=db,dc=example" gets id "orcl.db.example". A missing description becomes an empty
     * string.
     */
    private TnsItem getTnsItem(Attributes attr, String dn) throws NamingException {
        TnsItem item = new TnsItem();
        String itemCode = attr.get("cn").get().toString();

        StringBuilder buf = new StringBuilder();
        // collect the dc= parts of the DN into a dotted domain name
        Matcher m = DC_PATTERN.matcher(dn);

        while (m.find()) {
            if (buf.length() > 0) {
                buf.append(".");
            }
            buf.append(m.group(1));
        }

        TnsDomain domain = new TnsDomain();
        domain.setCode(buf.toString());
        item.setId(itemCode + "." + domain.getCode());
        item.setCode(itemCode);
        item.setDomain(domain);

        // fill values
        item.setValue(attr.get("orclNetDescString").get().toString());

        item.setComment(attr.get("description") != null ? attr.get("description").get().toString() : "");
        return item;
    }

    @Override
    public Response<Boolean> updateTnsItem(TnsItem item) {
        // Validation happens before the admin check, so bad input throws even for non-admins.
        if (item.getCode() == null || item.getDomain() == null || item.getDomain().getCode() == null) {
            throw new IllegalArgumentException("Cannot update TNS item");
        }
        Response<Boolean> response = new Response<Boolean>();
        User user = checkAdmin(response);
        if (response.isRequiresAuth())
            return response;
        logger.info("[{}] Updating TNS item id={}, code={}, value={}, comment={}", user.getLogin(), item.getId(),
                item.getCode(), item.getValue(), item.getComment());

        boolean isLicActive = false;
        // Counts every LDAP entry, not the limited list: without enterprise, 9 entries still allow
        // a creation and 10 do not.
        if (getLicInfo().getLicType() == LicInfo.LicType.ENTERPRISE || loadAll().size() < 10) {
            isLicActive = true;
        }

        boolean createItem = false;
        try {
            String newId = item.getCode() + "." + item.getDomain().getCode();

            // A null id means a new item, which is refused when an entry already exists at the
            // target id.
            if (item.getId() == null) {
                if (findById(newId) == null) {
                    createItem = true;
                } else {
                    logger.info("Cannot update, item id={} exists", newId);
                    response.setObject(Boolean.FALSE);
                    return response;
                }
            } else {
                // The comparison ignores case, so a case-only change is written in place rather
                // than treated as a rename.
                if (!newId.equalsIgnoreCase(item.getId())) {
                    if (findById(newId) != null) {
                        logger.info("Cannot rename, item id={} exists", newId);
                        response.setObject(Boolean.FALSE);
                        return response;
                    }
                    logger.info("[{}] Deleting original TNS item id={}, code={}, value={}", user.getLogin(),
                            item.getId(), item.getCode(), item.getValue());
                    // Runs before setId, so it deletes the entry at the old id; it repeats the
                    // admin check and logging.
                    delete(item);
                }
            }
            item.setId(newId);

            // Updates and renames are always written; only creations depend on the licence check,
            // so this equals !createItem || isLicActive.
            if ((createItem && isLicActive) || !createItem) {
                logger.info("[{}] Creating new TNS item with id={}, value={}",
                        user.getLogin(), newId, item.getValue());
                Name dn = buildDn(newId);
                // Rebind replaces any entry at the DN with these attributes, so an update
                // overwrites everything; a description disappears when the comment is now blank.
                this.getLdapTemplate().rebind(dn, null, buildAttributes(item));
                response.setObject(Boolean.TRUE);
            } else {
                logger.info("Update of TNS item disabled because of licence terms.");
                response.setObject(Boolean.FALSE);
            }
        } catch (Exception e) {
            logger.error("Cannot save tns item", e);
            throw new RuntimeException("Cannot save tns item", e);
        }
        return response;
    }

    @Override
    public TnsItemListResult findAll() {
        final List<TnsItem> items = loadAll();
        // Sorted before limiting, so the kept ten are the first ten by id.
        Collections.sort(items, new Comparator<TnsItem>() {
            @Override
            public int compare(TnsItem o1, TnsItem o2) {
                return Utils.compare(o1.getId(), o2.getId());
            }
        });

        List<TnsItem> limitedItems = null;
        // With 25 items and no enterprise licence, the list holds 10, totalCount is 25 and limited
        // is true.
        if (getLicInfo().getLicType() != LicInfo.LicType.ENTERPRISE) {
            limitedItems = new ArrayList<TnsItem>();

            for (TnsItem tnsItem : items) {
                limitedItems.add(tnsItem);

                if (limitedItems.size() == 10)
                    break;
            }

        } else {
            limitedItems = items;
        }

        TnsItemListResult tnsItemListResult = new TnsItemListResult();
        tnsItemListResult.setTotalCount(items.size());
        tnsItemListResult.setLimited(items.size() > limitedItems.size());
        tnsItemListResult.setList(limitedItems);

        logger.info("LDAP items loaded: " + items.size()
                + (tnsItemListResult.isLimited() ? (", limited to: " + limitedItems.size()) : ""));

        return tnsItemListResult;
    }

    private List<TnsItem> loadAll() {
        final List<TnsItem> items = new ArrayList<TnsItem>(300);
        try {
            // Results are gathered in base-name order before sorting, and a failure on any base
            // aborts the whole load.
            for (final String baseName : getBaseNamesList()) {
                List<TnsItem> baseNameItems = ldapTemplate.search("cn=OracleContext," + baseName,
                        TNS_LDAP_FILTER, SearchControls.ONELEVEL_SCOPE, new AttributesMapper() {
                            public Object mapFromAttributes(Attributes attrs) throws NamingException {

                                // The base name rather than the full DN is passed, which is enough
                                // because the domain comes only from dc parts.
                                return getTnsItem(attrs, baseName);

                            }
                        });
                items.addAll(baseNameItems);
            }
        } catch (Exception e) {
            logger.error("Cannot load tns names", e);
            throw new RuntimeException("Cannot load tns names", e);
        }
        return items;
    }

    @Override
    public List<String> getBaseNamesList() {
        return baseNamesList;
    }

    @Override
    public List<TnsDomain> getDomainList() {
        return dbDomainsList;
    }

    @Override
    public List<TnsTag> getTagList() {
        // Returns a new empty list on each call, since this source stores no tags.
        return new ArrayList<TnsTag>();
    }

    @Override
    public void updateTnsTag(TnsTag tag) {
        throw new UnsupportedOperationException();
    }

    public String getDbDomains() {
        return dbDomains;
    }

    public void setDbDomains(String dbDomains) {
        this.dbDomains = dbDomains;
        // Null or blank input leaves both lists as they were. "db.example.com, test.local" yields
        // domains "db.example.com" and "test.local" with bases "dc=db,dc=example,dc=com" and
        // "dc=test,dc=local", at matching indexes.
        if (dbDomains != null && dbDomains.trim().length() > 0) {
            if (!dbDomainsList.isEmpty()) {
                dbDomainsList.clear();
            }
            if (!baseNamesList.isEmpty()) {
                baseNamesList.clear();
            }
            String[] arr = StringUtils.split(dbDomains, ',');
            for (String s : arr) {
                String[] domainArr = StringUtils.split(s.trim(), '.');
                if (domainArr.length != 0) {
                    StringBuilder domainBuilder = new StringBuilder();
                    StringBuilder baseNameBuilder = new StringBuilder();
                    for (int i = 0; i < domainArr.length; i++) {
                        if (i > 0) {
                            domainBuilder.append(".");
                            baseNameBuilder.append(",");
                        }
                        domainBuilder.append(domainArr[i].trim());
                        baseNameBuilder.append("dc=");
                        baseNameBuilder.append(domainArr[i].trim());
                    }
                    TnsDomain domain = new TnsDomain();
                    domain.setCode(domainBuilder.toString());
                    dbDomainsList.add(domain);
                    baseNamesList.add(baseNameBuilder.toString());
                    domainBuilder.setLength(0);
                    baseNameBuilder.setLength(0);
                }
            }
        }
    }

    public void initialize() {
        // A new licence service is built here, not taken from the container.
        licService = new LicServiceImpl();
        licService.initialize();
    }

    @Override
    public LicInfo getLicInfo() {
        return licService.getLicInfo();
    }
}
