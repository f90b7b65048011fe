package com.elsadex.campaign.t2p.model

/**
 *  Base model for T2P tasks
 * */
internal sealed class T2PTask
