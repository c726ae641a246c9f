/*
 * Maps each document kind to its web-service call, so FaqTnCTask can fetch either kind through one
 * call method. Each constant narrows the return to its own subtype of BomTuple.
 */
package rux.ws.task;

import rux.bom.FAQ;
import rux.bom.TNC;
import rux.ws.BomTuple;
import rux.ws.WSHelper;

public enum FaqTncTaskType {

    TNC_TASK_TYPE {
        @Override
        public TNC call(String orgID, String lcID) {
            return WSHelper.getTNC(orgID, lcID);
        }
    },
    FAQ_TASK_TYPE {
        @Override
        public FAQ call(String orgID, String lcID) {
            return WSHelper.getFAQ(orgID, lcID);
        }
    };

    abstract public BomTuple call(String orgID, String lcID);
}
