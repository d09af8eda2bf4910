package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.RSAUtil;
import com.crm.ucard.configuration.CryptoKeyHolder;
import com.crm.ucard.dao.repository.SysUcardConfigRepository;
import com.crm.ucard.service.SysUcardConfigService;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 配置表 服务实现类
 * </p>
 *
 */
@Service
public class SysUcardConfigServiceImpl implements SysUcardConfigService {
    @Autowired
    private SysUcardConfigRepository sysUcardConfigRepository;

    @Autowired
    private RedisService redisService;

    @Autowired
    private CryptoKeyHolder cryptoKeyHolder;

    /**
     * Cache-aside read keyed by the config code. The stored value is RSA ciphertext and is
     * decrypted with the private key on every call, whether it came from Redis or the database.
     */
    @Override
    public SysUcardConfigTable getByCode(String code) throws Exception {
        // 先从 Redis 中获取实体
        // Cached apart from sys_config's rows, which SysConfigServiceImpl caches under the bare
        // code: the same code can stand in both tables, plain there and encrypted here.
        String cacheKey = "UCARD_CONFIG_" + code;
        SysUcardConfigTable sysConfigTable = (SysUcardConfigTable) redisService.getEntity(cacheKey, SysUcardConfigTable.class);
        if (sysConfigTable == null) {
            // 如果 Redis 中没有，再从数据库中获取
            sysConfigTable = sysUcardConfigRepository.getByCode(code);
            // A code found in neither place raises "info_not_found". Nothing is cached for it, so
            // every such lookup reaches the database.
            if (sysConfigTable == null) {
                throw ServiceException.exception("info_not_found");
            }
            // 将查询到的实体放入 Redis 中
            redisService.save(cacheKey, sysConfigTable);
        }

        // 解密并返回
        String decrypt = RSAUtil.decryptByPrivateKey(sysConfigTable.getValue(), cryptoKeyHolder.getPrivateKey());
        // Redis and the table keep the encrypted value: a row read from the database is a managed
        // entity, which a transaction would write back, so the plain value goes on a copy.
        SysUcardConfigTable plainTable = new SysUcardConfigTable();
        BeanUtils.copyProperties(sysConfigTable, plainTable);
        plainTable.setValue(decrypt);

        return plainTable;
    }

    // 本地加解密配置值的调试入口
    public static void main(String[] args) throws Exception {

        // Debug helper only. It encrypts a JSON config with the public key, the form getByCode
        // expects to find in storage, and separately decrypts a ciphertext.
        String myJsonString = "{\n" +
                "\"apiKey\":\"YOUR_API_KEY\",\n" +
                "\"apiSecret\":\"YOUR_API_SECRET\",\n" +
                "\"passphrase\":\"YOUR_PASSPHRASE\",\n" +
                "\"method\":\"POST\",\n" +
                "\"vaultId\":\"YOUR_VAULT_ID\",\n" +
                "\"baseUrl\":\"https://rest.vaultody.com\",\n" +
                "\"network\":\"sepolia\",\n" +
                "\"addressPathTemplate\":\"/vaults/%s/%s/%s/addresses\",\n" +
                "\"linkAddressPathTemplate\":\"/vaults/%s/%s/%s/link-address\",\n" +
                "\"webhooksPassphrase\":\"\",\n" +
                "\"createTokenTransactionPathTemplate\":\"/vaults/%s/%s/%s/token-transaction-requests\"\n" +
                "}";
        String  pubS = "YOUR_PUBLIC_KEY";
        String encString = RSAUtil.encryptByPublicKey(myJsonString,pubS);
        System.out.println(encString);
        String prS = "YOUR_ENCRYPTED_PRIVATE_KEY";
        String decryptString = "YOUR_CIPHERTEXT";
        String aesKey ="YOUR_AES_KEY";
        // The private key is itself AES-encrypted and must be decrypted before it can be used for
        // RSA decryption.
        String privS = AESUtil.decrypt(prS, aesKey);
        System.out.println(RSAUtil.decryptByPrivateKey(decryptString, privS));
    }
}
