/*
 * Holds a market address response as one identified list item, made of the server payload, the
 * in-office flag, the delivery method and the buyer account.
 */
package com.session.market.data;

import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ResponceData;

public class DataResultMarketAddress extends ResponceData implements IListRequest.IdentifiedItem {
    static final long serialVersionUID = StringHash.Get("DataResultMarketAddress");
    
    public DataResultDynamic serverData;
    public boolean inOffice;
    public DataResultDynamic deliveryMethod;
    public DataResultDynamic buyerAccount;
    @Override
    public int getId() {
        // Depends only on the class, so every instance reports the same id.
        return ArgumentHasher.Get(this.getClass());
    }
    @Override
    public int getModifyId() {
        // Built from serverData, inOffice and buyerAccount only, so a change in any of those three
        // changes this value.
        return ArgumentHasher.Get(serverData, inOffice, buyerAccount);
    }
}
