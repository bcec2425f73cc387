/*
 * Empty class under the engine's code-generation API, with no members.
 */
package talsavia;

import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalCodegenAPI
public class HyperArrays {

}
