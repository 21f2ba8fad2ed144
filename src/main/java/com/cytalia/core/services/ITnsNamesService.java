/*
 * Declares operations on tnsnames entries: lookup by id or code, listing, update and delete with a
 * Response wrapper. It also covers lists of base names, domains and tags, tag updates, and licence
 * info.
 */
package com.cytalia.core.services;

import com.cytalia.core.domain.LicInfo;
import com.cytalia.core.domain.Response;
import com.cytalia.core.domain.TnsDomain;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.TnsItemListResult;
import com.cytalia.core.domain.TnsTag;

import java.util.List;

public interface ITnsNamesService {

	Response<Void> delete(TnsItem item);

	TnsItem findById(String id);

	TnsItem findByCode(String code);

	Response<Boolean> updateTnsItem(TnsItem tnsItem);

	TnsItemListResult findAll();

	List<String> getBaseNamesList();

	List<TnsDomain> getDomainList();

	List<TnsTag> getTagList();

	void updateTnsTag(TnsTag tnsTag);
	
	LicInfo getLicInfo();
}
