package com.eltatix.szapp.model;

/**
 * The agent record of a member (id, agentNo), as applyAgent returns it.
 */
public class AgentModel extends AgentHelperModel {
}
