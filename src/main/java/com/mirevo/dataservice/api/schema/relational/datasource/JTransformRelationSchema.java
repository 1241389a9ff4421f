package com.mirevo.dataservice.api.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;

/**
 * A relational schema whose models are made by transforming a non-relational source (an XML
 * document or a web service response) into rows.
 */
public interface JTransformRelationSchema extends JRelationalSchema {
}
