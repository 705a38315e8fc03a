/*
 * Lists what the app may pull from the graph: only the Gw2Api.
 */
package com.oblatec.gw2.wvw;

import com.oblatec.gw2.wvw.api.Gw2Api;

public interface Gw2Graph {

  Gw2Api gw2Api();

}
