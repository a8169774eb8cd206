// Stand-in for the AnyThink ad SDK's core types (an ad service that is not rebuilt here).
package com.anythink.core.api

class ATAdInfo

/**
 * Here AdError carries no code or message, unlike the SDK's.
 */
class AdError
