package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

/**
 * =============================================================
 * CONTRATO DA TABELA: Driver
 * =============================================================
 * Esta classe representa a estrutura da tabela Driver no banco local.
 *
 * Ela não contém a lógica de acesso a dados (SQL), apenas os nomes
 * oficiais das colunas para evitar hardcode espalhado no app.
 */
public class Driver implements BaseColumns {

    /** Nome da tabela no banco */
    public static final String TABLE_NAME = "Driver";

    /** Coluna principal (id interno) */
    public static final String _ID = BaseColumns._ID;

    /** Nome do usuário do motorista */
    public static final String USERNAME = "Username";

    /** Senha do motorista */
    public static final String PASSWORD = "Password";

    /** Token de acesso */
    public static final String ACCESS_TOKEN = "access_token";

    /** Token para refresh */
    public static final String REFRESH_TOKEN = "refresh_token";

    /** Timestamp do token */
    public static final String TIMESTAMP = "timestamp";

    /**
     * These two are package-private, so only code in this package, such as DBHelper, can name
     * these columns.
     */
    static final String EXPIRES_IN = "expires_in";
    static final String TOKEN_TYPE = "token_type";
}
